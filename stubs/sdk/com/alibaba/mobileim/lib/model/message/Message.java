// Stand-in for the Alibaba OpenIM SDK (not served): the IM's own message class behind YWMessage.
package com.alibaba.mobileim.lib.model.message;

import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageBody;

import java.util.concurrent.atomic.AtomicLong;

public class Message extends YWMessage {

    private static final AtomicLong sNextId = new AtomicLong(1);

    private final long mMsgId = sNextId.getAndIncrement();
    private final int mSubType;
    private final YWMessageBody mBody;
    private String mFrom;
    private String mConversationId;
    private long mTime;

    public Message(int subType, YWMessageBody body) {
        mSubType = subType;
        mBody = body;
    }

    /** The sender shown; a message without one is sent as the logged-in account. */
    public void setFrom(String from) {
        mFrom = from;
    }

    /** Set by the conversation the message is sent into. */
    public void setConversationId(String conversationId) {
        mConversationId = conversationId;
    }

    public void setTime(long time) {
        mTime = time;
    }

    @Override
    public long getMsgId() {
        return mMsgId;
    }

    @Override
    public int getSubType() {
        return mSubType;
    }

    @Override
    public String getConversationId() {
        return mConversationId;
    }

    @Override
    public String getAuthorUserId() {
        return mFrom;
    }

    @Override
    public long getTimeInMillisecond() {
        return mTime;
    }

    @Override
    public YWMessageBody getMessageBody() {
        return mBody;
    }

    @Override
    public String getContent() {
        return mBody == null ? null : mBody.getContent();
    }
}
