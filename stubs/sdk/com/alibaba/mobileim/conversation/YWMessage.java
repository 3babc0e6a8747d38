// Stand-in for the Alibaba OpenIM SDK (not served): an IM message.
package com.alibaba.mobileim.conversation;

public abstract class YWMessage {

    /** Sub types: text, image, voice, custom (an app-made body). */
    public static final int SUB_MSG_TYPE_TEXT = 0;
    public static final int SUB_MSG_TYPE_IMAGE = 1;
    public static final int SUB_MSG_TYPE_AUDIO = 2;
    public static final int SUB_MSG_TYPE_CUSTOM = 66;

    public abstract long getMsgId();

    public abstract int getSubType();

    /** Null until the message is sent into a conversation. */
    public abstract String getConversationId();

    /** The account that sent it. */
    public abstract String getAuthorUserId();

    public abstract long getTimeInMillisecond();

    public abstract YWMessageBody getMessageBody();

    public abstract String getContent();
}
