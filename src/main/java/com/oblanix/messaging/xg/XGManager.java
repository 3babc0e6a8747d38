/*
 * Manages push registration through the XGPush SDK. startService sets the access id and key, drops
 * any existing registration and registers again. The SDK callback stores the returned token on the
 * application and reports the outcome to an optional RegisterPushCallback. stopService unregisters
 * only while the SDK reports status 1, and getPushStatus returns the SDK status unchanged.
 */
package com.oblanix.messaging.xg;

import android.content.Context;

import com.oblanix.messaging.InterManager;
import com.oblanix.tasker.KMApplication;
import com.oblanix.tasker.common.KMLog;
import com.oblanix.tasker.common.ToastMessage;
import com.oblanix.tasker.ui.interf.RegisterPushCallback;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

public class XGManager implements InterManager {
    public XGManager(){}
    @Override
    public void startService(final Context AppContext, final RegisterPushCallback callback){
        int XGstatus = XGPushManager.getServiceStatus(AppContext);
        KMLog.d("注册前 pushtoken status: " + XGstatus);
        // true输出logcat日志
        XGPushConfig.enableDebug(AppContext, false);
        // setAccessId获取的access_id, setAccessKey获取的access_key
        XGPushConfig.setAccessId(AppContext, 0L);
        XGPushConfig.setAccessKey(AppContext, "YOUR_XG_ACCESS_KEY");
        // The previous registration is dropped before registering again, so each startService call
        // goes through a full registration.
        XGPushManager.unregisterPush(AppContext);
        XGPushManager.registerPush(AppContext, new XGIOperateCallback() {
            // The SDK passes the token as data; it is cast to String and stored on the
            // application, so AppContext must be the KMApplication instance or the cast throws
            // ClassCastException.
            @Override
            public void onSuccess(Object data, int flag) {
                ((KMApplication)AppContext).setPushToken((String)data);
                KMLog.d("pushtoken注册成功:"+data);
                if ( callback != null ){
                    callback.RegisterPushSuccess(data, flag);
                }
            }

            // A failure shows the SDK message as a toast and tells the callback that no token was
            // obtained.
            @Override
            public void onFail(Object data, int errCode, String msg) {
                KMLog.e("pushtoken 注册失败:"+data);
                ToastMessage.show(AppContext, msg);
                if ( callback != null ){
                    callback.RegisterPushError();
                }
            }
        });
        XGPushManager.getServiceStatus(AppContext);
    }
    @Override
    public void stopService(Context AppContext) {
        int status = XGPushManager.getServiceStatus(AppContext);

        // Status 1 means started, per the note in getPushStatus; any other status skips
        // unregistering.
        if ( status == 1 ){
            XGPushManager.unregisterPush(AppContext);
        }
    }
    @Override
    public int getPushStatus(Context AppContext){
        return XGPushManager.getServiceStatus(AppContext);//0 停止 1启动
    }
}
