// Stand-in for the Alibaba OpenIM SDK (not served): the IM kit of one account, and the intent of its chat page.
package com.alibaba.mobileim;

import android.content.Intent;

import com.alibaba.mobileim.ui.WxChattingActivity;
import com.alibaba.wxlib.util.SysUtil;

public class YWIMKit {

    private final YWIMCore mCore;

    YWIMKit(String userId, String appKey) {
        mCore = new YWIMCore(userId, appKey);
    }

    public IYWLoginService getLoginService() {
        return mCore.getLoginService();
    }

    public YWIMCore getIMCore() {
        return mCore;
    }

    /** Opens the chat with this account of the same app key. */
    public Intent getChattingActivityIntent(String userId) {
        return WxChattingActivity.intent(SysUtil.getApplication(), mCore.getLoginUserId(), mCore.getAppKey(), userId);
    }
}
