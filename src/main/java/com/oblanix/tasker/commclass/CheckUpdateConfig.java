/*
 * Fetches the global configuration from the server, applies the returned API, web and image
 * domains to URLs and the application, and offers an app upgrade when the response asks for one. A
 * caller constructs it with a context, a force flag and a city code, then calls startCheck with a
 * listener. startCheck fetches only when forced or when enough time has passed since the saved
 * config time. Responses arrive on Volley listeners, which report to the OnCheckUpdateListener and
 * post to a Handler that shows the upgrade dialogs.
 */
package com.oblanix.tasker.commclass;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.tasker.KMApplication;
import com.oblanix.tasker.R;
import com.oblanix.tasker.common.KMLog;
import com.oblanix.tasker.common.SysUtils;
import com.oblanix.tasker.common.ToastMessage;
import com.oblanix.tasker.network.ApiRequstAction;
import com.oblanix.tasker.network.Entity.GlobalConfig;
import com.oblanix.tasker.network.URLs;
import com.oblanix.tasker.ui.dialog.KMDialog;
import com.oblanix.tasker.ui.interf.AlertDialogCallback;
import com.oblanix.tasker.ui.interf.AlertDialogCallback2;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckUpdateConfig {

    private final String TAG = "CheckUpdateConfig";
    public  int CHECK_UPDATE_EVERYTIME = 1;   //小时为单位

    private Dialog mLoadingDialog;
    private Context mContext;
    private KMApplication app;
    private boolean mIsForce;
    public String mVersion;
    public String mDownLoadPath;
    public String mMessage;
    /**
     * before fires as each request starts, and success or error report the outcome. error is also
     * sent when the user accepts an upgrade, and success when the user refuses an optional one.
     */
    public  interface  OnCheckUpdateListener{
        public void before();
        public void success();
        public void error();
    }
    public OnCheckUpdateListener mCheckUpdateListener;

    /**
     * The city code and the version name read here are both sent with every config request.
     */
    public CheckUpdateConfig(Context context, boolean isForce, String citySN) {
        mContext = context;
        app = (KMApplication) context.getApplicationContext();
        mIsForce = isForce;
        mVersion = SysUtils.getVersionName(mContext);
        mCityShortName = citySN;
    }

    public void startCheck(OnCheckUpdateListener listener){
        mCheckUpdateListener = listener;

        long curTime = System.currentTimeMillis();
        long lastTime = app.getLastConfigTime();
        long time = curTime - lastTime;
        // Integer division drops partial hours: 90 minutes gives 1 and 150 minutes gives 2.
        int hours = (int) (time / (1000 * 60 * 60));
        int ss = (int) (time / 1000);


        if(mIsForce){
            getConfig();
        }else {
            //时间超过 设置的时间误差
            if (hours > CHECK_UPDATE_EVERYTIME) {
                KMLog.d("检测更新!");
                getConfig();
            }
        }
    }

    private String mCityShortName;
    public void getConfig(){
        if (mCheckUpdateListener!=null){
            mCheckUpdateListener.before();
        }
        KMLog.d("gloable config city :" + mCityShortName);
        // Both Volley listeners are created fresh for each request.
        ApiRequstAction.globalConfig(this.TAG, mContext, mCityShortName, mVersion, reqConfigSuccessListener(), reqConfigErrorListener());
    }

    public Response.Listener<JSONObject> reqConfigSuccessListener(){
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // With no context, success is reported without the response being read.
                    if (mContext == null){
                        if (mCheckUpdateListener!=null){
                            mCheckUpdateListener.success();
                        }
                        return;
                    }
                        KMLog.d("checkupdate:" + response.toString());
                        if (response.getLong("error") == 0) {
                            // Without a "data" key nothing more happens, and the listener is not
                            // called.
                            if (response.has("data")) {
                                GlobalConfig config = GlobalConfig.parse(response);
                                if (config != null) {
                                    // The server's domains replace the static hosts, with a
                                    // trailing slash added, so later requests built from URLs use
                                    // them. They are also saved on the application.
                                    URLs.URL_API_HOST = config.getAppApi()+"/";
                                    URLs.WEB_URL_API_HOST = config.getWebDomain()+"/";
                                    mDownLoadPath = config.getDownPath();
                                    mMessage = config.getMessage();
                                    boolean isforce = config.getIsForce();    //是否强制升级
                                    boolean isupdate = config.getIsUpdate();    //是否升级
                                    app.setAppDomian(URLs.URL_API_HOST);
                                    app.setWebDomain(URLs.WEB_URL_API_HOST);

                                    app.setImgDomain(config.getImageDomain());
                                    app.setSImgDomain(config.getSImageDomain());
                                    // Only a non-forced result records the fetch time, so a
                                    // forced-upgrade response leaves the previous time in place
                                    // for the next throttle check.
                                    if (!isforce){
                                        long curTime = System.currentTimeMillis();
                                        app.setLastConfigTime(curTime);
                                    }
                                    if (isupdate){
                                        if (isforce){
                                            // An empty download path only shows a toast; no dialog
                                            // opens and the listener gets no callback.
                                            if (mDownLoadPath.length()==0){
                                                ToastMessage.show(mContext, "地址错误");
                                            }else {
                                                // The dialogs are shown through the Handler: what 0
                                                // means a forced upgrade, 1 an optional one.
                                                mHandler.sendEmptyMessage(0);
                                            }
                                        }else {
                                            mHandler.sendEmptyMessage(1);
                                        }
                                    }else {
                                        if (mCheckUpdateListener!=null){
                                            mCheckUpdateListener.success();
                                        }
                                        KMLog.d("url:"+URLs.URL_API_HOST);
                                        KMLog.d("weburl:"+URLs.WEB_URL_API_HOST);
                                    }
                                } else {
                                    ToastMessage.show(mContext, mContext.getString(R.string.synchronize_failed));
                                    if (mCheckUpdateListener!=null){
                                        mCheckUpdateListener.error();
                                    }
                                }
                            }
                        } else {
                            // A nonzero error code reports error. A missing err_msg key throws
                            // into the catch below, which also reports error, as does a missing
                            // "error" key.
                            response.getString("err_msg");
                            if (mCheckUpdateListener!=null){
                                mCheckUpdateListener.error();
                            }
                        }

                } catch (JSONException e) {
                    if (mCheckUpdateListener!=null){
                        mCheckUpdateListener.error();
                    }
                }
            }
        };
    }

    public Response.ErrorListener reqConfigErrorListener(){
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Error is reported before the context check, so the listener hears of every
                // network failure even with no context left.
                if (mCheckUpdateListener!=null){
                    mCheckUpdateListener.error();
                }
                if (mContext==null){
                    return;
                }try {
                    error.getMessage();
                    ToastMessage.show(mContext, mContext.getString(R.string.erro_network));
                // In forced mode a retry dialog is shown, and its button calls getConfig again,
                // which fires before once more and repeats the request.
                if (mIsForce) {
                    KMDialog.normalDialog_2(mContext, mContext.getString(R.string.caveat), mContext.getString(R.string.synchronize_failed), null, mContext.getString(R.string.try_again), new AlertDialogCallback<String>() {
                        @Override
                        public void alertDialogCallback(String ret) {
                            getConfig();
                        }
                    });
                } else {
                    KMLog.d("更新config 失败!");
                }
                } catch (WindowManager.BadTokenException e) {
                    KMLog.e(e.toString());
                }
            }
        };
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates this object, so the
     * dialogs run on that thread. Message values other than 0 and 1 are ignored.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0){
                forceUpdateDialog();
            }else if (msg.what == 1){
                normalUpdateDialog();
            }
        }
    };
    /**
     * The forced dialog passes no cancel label. Accepting reports error, opens the download link
     * with a VIEW intent, and then kills the process.
     */
    private void forceUpdateDialog(){
        KMDialog.normalDialog_3(mContext, mContext.getString(R.string.prompt), mMessage, null, mContext.getString(R.string.upgrade), new AlertDialogCallback2<String>() {
            @Override
            public void CallbackOk() {
                if (mCheckUpdateListener!=null){
                    mCheckUpdateListener.error();
                }
                Intent browserIntent = new Intent("android.intent.action.VIEW",
                        Uri.parse(mDownLoadPath));
                mContext.startActivity(browserIntent);
                SysUtils.killProcess();
            }

            @Override
            public void CallbackCancel() {

            }
        });
    }
    /**
     * Refusing reports success. Upgrading opens the download link with a VIEW intent and then
     * reports error.
     */
    private void normalUpdateDialog(){
        KMDialog.normalDialog_3(mContext, mContext.getString(R.string.prompt), mMessage, mContext.getString(R.string.refuse), mContext.getString(R.string.upgrade), new AlertDialogCallback2<String>() {
            @Override
            public void CallbackOk() {
                Intent browserIntent = new Intent("android.intent.action.VIEW",
                        Uri.parse(mDownLoadPath));
                mContext.startActivity(browserIntent);
                if (mCheckUpdateListener!=null){
                    mCheckUpdateListener.error();
                }
            }
            @Override
            public void CallbackCancel() {
                if (mCheckUpdateListener!=null){
                    mCheckUpdateListener.success();
                }
            }
        });
    }
    private void dismissLoadingDialog(){
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }
}
