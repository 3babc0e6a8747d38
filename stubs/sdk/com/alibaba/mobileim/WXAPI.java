// Stand-in for the Alibaba OpenIM SDK (not served): the IM of the account in use.
package com.alibaba.mobileim;

import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactProfileCallback;
import com.alibaba.mobileim.contact.IYWCrossContactProfileCallback;
import com.alibaba.mobileim.conversation.YWConversationManager;

/** Answers for the account that logged in last (YWAPI); the app sets no cross-app-key profiles. */
public class WXAPI {

    private static final WXAPI sInstance = new WXAPI();

    private WXAPI() {
    }

    public static WXAPI getInstance() {
        return sInstance;
    }

    public YWConversationManager getConversationManager() {
        return YWAPI.current().getConversationService();
    }

    public IYWContactProfileCallback getContactProfileCallback() {
        return YWAPI.current().getContactService().getContactProfileCallback();
    }

    public IYWCrossContactProfileCallback getCrossContactProfileCallback() {
        return null;
    }

    /** The IM's own record of an account of this app key: its id, no name or avatar. */
    public IYWContact getWXIMContact(final String userId) {
        final String appKey = YWAPI.current().getAppKey();
        return new IYWContact() {
            @Override
            public String getUserId() {
                return userId;
            }

            @Override
            public String getAppKey() {
                return appKey;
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
    }
}
