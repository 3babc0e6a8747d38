// Stand-in for the Alibaba OpenIM SDK (not served): makes IM messages.
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.lib.model.message.Message;

public class YWMessageChannel {

    public static YWMessage createTextMessage(String text) {
        YWMessageBody body = new YWMessageBody();
        body.setContent(text);
        return new Message(YWMessage.SUB_MSG_TYPE_TEXT, body);
    }

    public static YWMessage createCustomMessage(YWMessageBody body) {
        return new Message(YWMessage.SUB_MSG_TYPE_CUSTOM, body);
    }
}
