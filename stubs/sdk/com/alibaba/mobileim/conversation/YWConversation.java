// Stand-in for the Alibaba OpenIM SDK (not served): an IM conversation, its messages kept on the device.
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.YWIMCore;

public class YWConversation {

    private final YWIMCore mCore;
    private final String mConversationId;
    private final YWConversationType mType;
    private final YWConversationBody mBody;
    private final YWMessageLoader mLoader = new YWMessageLoader();
    private final YWMessageSender mSender;

    YWConversation(YWIMCore core, String conversationId, YWConversationType type, YWConversationBody body) {
        mCore = core;
        mConversationId = conversationId;
        mType = type;
        mBody = body;
        mSender = new YWMessageSender(core, this);
    }

    public String getConversationId() {
        return mConversationId;
    }

    public YWConversationType getConversationType() {
        return mType;
    }

    public YWConversationBody getConversationBody() {
        return mBody;
    }

    public YWMessageLoader getMessageLoader() {
        return mLoader;
    }

    public YWMessageSender getMessageSender() {
        return mSender;
    }

    YWIMCore getCore() {
        return mCore;
    }
}
