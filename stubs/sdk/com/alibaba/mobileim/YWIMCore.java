// Stand-in for the Alibaba OpenIM SDK (not served): one IM account: its login, connection listeners, contacts and conversations.
package com.alibaba.mobileim;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContactProfileCallback;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.conversation.YWConversationManager;
import com.alibaba.mobileim.login.IYWConnectionListener;
import com.alibaba.mobileim.login.YWLoginState;
import com.alibaba.mobileim.utility.IMAutoLoginInfoStoreUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The IM server can't be had. A login with a non-empty id and password succeeds, on the main
 * thread as the SDK answers, and ends any other session of the same account (its connection
 * listeners hear code -3); logout ends the session.
 */
public class YWIMCore {

    private static final int CODE_KICKED = -3;
    private static final int CODE_BAD_LOGIN = -1;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mUserId;
    private final String mAppKey;
    private YWLoginState mLoginState = YWLoginState.disconnect;
    private final List<IYWConnectionListener> mConnectionListeners = new ArrayList<IYWConnectionListener>();
    private final YWConversationManager mConversationManager = new YWConversationManager(this);
    private IYWContactProfileCallback mProfileCallback;

    private final IYWContactService mContactService = new IYWContactService() {
        @Override
        public void setContactProfileCallback(IYWContactProfileCallback callback) {
            mProfileCallback = callback;
        }

        @Override
        public IYWContactProfileCallback getContactProfileCallback() {
            return mProfileCallback;
        }
    };

    private final IYWLoginService mLoginService = new IYWLoginService() {
        @Override
        public void login(final YWLoginParam param, final IWxCallback callback) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The stub checks no password against any server: the login fails only when
                    // the id or password is empty or the id is not this kit's own account. Any
                    // other password succeeds.
                    if (param == null || TextUtils.isEmpty(param.getUserId()) || TextUtils.isEmpty(param.getPassword())
                            || !param.getUserId().equals(mUserId)) {
                        mLoginState = YWLoginState.fail;
                        if (callback != null) {
                            callback.onError(CODE_BAD_LOGIN, "an IM account and password are needed");
                        }
                        return;
                    }
                    loggedIn();
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }
            });
        }

        @Override
        public void logout(final IWxCallback callback) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mLoginState == YWLoginState.success) {
                        IMAutoLoginInfoStoreUtil.clearLoginInfo();
                    }
                    mLoginState = YWLoginState.disconnect;
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }
            });
        }
    };

    YWIMCore(String userId, String appKey) {
        mUserId = userId;
        mAppKey = appKey;
    }

    /** The session kept from an earlier login of this account comes back, as the SDK's auto login. */
    void autoLogin() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mLoginState != YWLoginState.success) {
                    loggedIn();
                }
            }
        });
    }

    private void loggedIn() {
        for (YWIMKit other : YWAPI.kits()) {
            YWIMCore core = other.getIMCore();
            if (core != this && core.mUserId.equals(mUserId) && core.mLoginState == YWLoginState.success) {
                core.kicked();
            }
        }
        mLoginState = YWLoginState.success;
        IMAutoLoginInfoStoreUtil.saveLoginInfo(mUserId, mAppKey);
        YWAPI.setCurrentKit(this);
    }

    private void kicked() {
        mLoginState = YWLoginState.disconnect;
        for (IYWConnectionListener l : new ArrayList<IYWConnectionListener>(mConnectionListeners)) {
            l.onDisconnect(CODE_KICKED, "the account logged in elsewhere");
        }
    }

    IYWLoginService getLoginService() {
        return mLoginService;
    }

    public YWLoginState getLoginState() {
        return mLoginState;
    }

    public String getLoginUserId() {
        return mUserId;
    }

    public String getAppKey() {
        return mAppKey;
    }

    public void addConnectionListener(IYWConnectionListener listener) {
        if (listener != null && !mConnectionListeners.contains(listener)) {
            mConnectionListeners.add(listener);
        }
    }

    public void removeConnectionListener(IYWConnectionListener listener) {
        mConnectionListeners.remove(listener);
    }

    public IYWContactService getContactService() {
        return mContactService;
    }

    public YWConversationManager getConversationService() {
        return mConversationManager;
    }
}
