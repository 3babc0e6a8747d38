// Stand-in for the Alibaba OpenIM SDK (not served): the conversations of an IM account.
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.contact.IYWContact;

import java.util.HashMap;
import java.util.Map;

public class YWConversationManager {

    private final YWIMCore mCore;
    private final Map<String, YWConversation> mConversations = new HashMap<String, YWConversation>();

    public YWConversationManager(YWIMCore core) {
        mCore = core;
    }

    /** Null for a conversation this account never had. */
    public YWConversation getConversationByConversationId(String conversationId) {
        return mConversations.get(conversationId);
    }

    /** The one-to-one conversation with this account of the same app key, made on first use. */
    public YWConversation getP2PConversation(final String userId) {
        String id = "p2p" + userId;
        YWConversation conversation = mConversations.get(id);
        if (conversation == null) {
            IYWContact contact = new IYWContact() {
                @Override
                public String getUserId() {
                    return userId;
                }

                @Override
                public String getAppKey() {
                    return mCore.getAppKey();
                }

                @Override
                public String getShowName() {
                    return null;
                }

                @Override
                public String getAvatarPath() {
                    return null;
                }
            };
            conversation = new YWConversation(mCore, id, YWConversationType.P2P, new YWP2PConversationBody(contact));
            mConversations.put(id, conversation);
        }
        return conversation;
    }
}
