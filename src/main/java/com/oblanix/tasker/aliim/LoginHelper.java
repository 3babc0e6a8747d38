/*
 * Process-wide singleton that owns the IM kit. At startup initSDK rebuilds the kit from stored
 * auto-login values, and login replaces it with a fresh kit for the given user, first logging out
 * when the tracked state isn't disconnect. Every kit creation goes through initIMKit, which also
 * registers the single shared connection listener; on disconnect code -3 that listener resets the
 * tracked state and logs out. The tracked state starts as disconnect and changes only through
 * setAutoLoginState.
 */
package com.oblanix.tasker.aliim;

import android.app.Application;
import android.text.TextUtils;

import com.alibaba.mobileim.IYWLoginService;
import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.YWLoginParam;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeMember;
import com.alibaba.mobileim.login.IYWConnectionListener;
import com.alibaba.mobileim.login.YWLoginState;
import com.alibaba.mobileim.utility.IMAutoLoginInfoStoreUtil;
import com.oblanix.tasker.common.KMLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 
 * 现在该类中包含了IMKit初始化和登录，
 */
public class LoginHelper {

    private static LoginHelper sInstance = new LoginHelper();

    private YWConnectionListenerImpl mYWConnectionListenerImpl = new YWConnectionListenerImpl();

    private Application mApp;

    public static LoginHelper getInstance() {
        return sInstance;
    }

    /**
     * 在初始化imsdk时保存imKit对象
     */
    private YWIMKit mIMKit;


    public YWIMKit getIMKit() {
        return mIMKit;
    }

    public void setIMKit(YWIMKit mIMKit) {
        this.mIMKit = mIMKit;
    }

    /**
     * 初始化云旺组件
     */
    public void initIMKit(String userId, String appKey) {
        // userId must be non-null because of the toString call; the listener is registered after
        // the assignment so that it attaches to the new kit's core.
        mIMKit = (YWIMKit) YWAPI.getIMKitInstance(userId.toString(), appKey);
        addConnectionListener();

    }


    /**
     * When both stored auto-login values are non-empty, the kit and profile callback are set up
     * before YWAPI.init runs with the configured app key; otherwise only SDK init and notification
     * setup happen.
     */
    public void initSDK(Application application) {
        mApp = application;
        String userid = IMAutoLoginInfoStoreUtil.getLoginUserId();
        String appKey = IMAutoLoginInfoStoreUtil.getAppkey();

        if (!android.text.TextUtils.isEmpty(userid)
                && !TextUtils.isEmpty(appKey)) {
            initIMKit(userid, appKey);
            NotificationInitHelper.init();
            UserProfileHelper.initProfileCallback();
        }

        YWAPI.init(mApp, IMConfig.getImAppKey());
        NotificationInitHelper.init();
    }

    /**
     * 对应用户的登录过程
     */
    public void login(final LoginCallbacks callbacks, final String userId,
            final String password, final IWxCallback callback) {
        // Logs in directly when there is no kit or the tracked state is disconnect. Otherwise it
        // logs out first and logs in from the logout callback. callbacks only hears about a
        // failed logout; login results go to callback.
        if (null != mIMKit) {
            YWLoginState state = getAutoLoginState();
            if(state == YWLoginState.disconnect){
                login_in(userId, password, callback);
            }else{
                //如果已经有人登录，则注销后重新登录
                final IYWLoginService mLoginService = mIMKit.getLoginService();
                mLoginService.logout(new IWxCallback() {
                    
                    @Override
                    public void onSuccess(Object... result) {
                        login_in(userId, password, callback);
                        KMLog.d("IM:sss");
                    }
                    
                    @Override
                    public void onProgress(int progress) {
                    }
                    
                    @Override
                    public void onError(int code, String info) {
                        if(null != callbacks){
                            callbacks.error("IM登陆失败");
                        }
                        KMLog.d("IM:"+info);
                    }
                });
            }
        } else {
            login_in(userId, password, callback);
        }
    }
    
    /**
     * Always rebuilds the kit with the configured app key rather than any stored one, and installs
     * the profile callback before logging in; callback receives the login result.
     */
    private void login_in(String userId,String password, IWxCallback callback){
        initIMKit(userId, IMConfig.getImAppKey());
        NotificationInitHelper.init();
        UserProfileHelper.initProfileCallback();
        YWLoginParam loginParam = YWLoginParam.createLoginParam(userId, password);
        if (null != mIMKit) {
            final IYWLoginService mLoginService = mIMKit.getLoginService();
            mLoginService.login(loginParam, callback);
        }
    }

    private YWLoginState mAutoLoginState = YWLoginState.disconnect;

    public YWLoginState getAutoLoginState() {
        return mAutoLoginState;
    }

    public void setAutoLoginState(YWLoginState state) {
        mAutoLoginState = state;
    }

    /**
     * 收到连接通知
     * 
     *
     */
    private class YWConnectionListenerImpl implements IYWConnectionListener {

        @Override
        public void onDisconnect(int code, String info) {
            // Codes other than -3 are ignored, and the reconnect events do nothing.
            if (code == -3) {
                // 被服务器要求下线时，重置登录状态并退出IM登录
                LoginHelper.getInstance().setAutoLoginState(YWLoginState.disconnect);
                LoginHelper.getInstance().loginOut();

            }
        }

        @Override
        public void onReConnecting() {
        }

        @Override
        public void onReConnected() {
        }
    }

    /**
     * Removing before adding keeps the shared listener registered only once when the same core is
     * reused.
     */
    private void addConnectionListener() {

        if (null != mIMKit) {
            YWIMCore imCore = mIMKit.getIMCore();
            imCore.removeConnectionListener(mYWConnectionListenerImpl);
            imCore.addConnectionListener(mYWConnectionListenerImpl);
        }

    }

    /**
     * Does nothing when there is no kit; the logout result is ignored, and the tracked login state
     * is left unchanged.
     */
    public void loginOut() {
        if (null != mIMKit) {
            final IYWLoginService mLoginService = mIMKit.getLoginService();
            mLoginService.logout(new IWxCallback() {
                
                @Override
                public void onSuccess(Object... result) {
                }
                
                @Override
                public void onProgress(int progress) {
                }
                
                @Override
                public void onError(int code, String info) {
                }
            });
        }
    }

    /**
     * The getter returns this list itself, so every caller shares and changes the same instance.
     */
    private List<Map<YWTribe, YWTribeMember>> mTribeInviteMessages = new ArrayList<Map<YWTribe, YWTribeMember>>();

    public List<Map<YWTribe, YWTribeMember>> getTribeInviteMessages() {
        return mTribeInviteMessages;
    }

}
