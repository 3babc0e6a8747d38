/*
 * Configures the XG push SDK and registers the device for push, then reports the result to a
 * caller-supplied callback. On success the SDK's data object is cast to a String and stored as the
 * push token on the application object before the callback is told. On failure the SDK message is
 * shown as a toast and the callback's error method runs. The context passed to startService must
 * be the KMApplication object, because the success path casts it.
 */
package com.oblanix.tasker.push;

import android.content.Context;

import com.oblanix.tasker.KMApplication;
import com.oblanix.tasker.common.KMLog;
import com.oblanix.tasker.common.ToastMessage;
import com.oblanix.tasker.ui.interf.RegisterPushCallback;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

public class BBTPush {
    public static void startService(final Context AppContext, final RegisterPushCallback callback) {
        //信鸽，推送服务的启动与关闭
        int XGstatus = XGPushManager.getServiceStatus(AppContext);
        KMLog.d("注册前 pushtoken status: " + XGstatus);
        XGPushConfig.getToken(AppContext);
        XGPushConfig.enableDebug(AppContext, false);

        // XG push credentials
        XGPushConfig.setAccessId(AppContext, 0L);
        XGPushConfig.setAccessKey(AppContext, "YOUR_XG_ACCESS_KEY");
        XGPushManager.registerPush(AppContext, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                ((KMApplication)AppContext).setPushToken((String) data);
                KMLog.d("pushtoken注册成功:" + (String) data);
                callback.RegisterPushSuccess(data, flag);
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                KMLog.e("pushtoken 注册失败:" + data);
                ToastMessage.show(AppContext, msg);
                callback.RegisterPushError();
            }
        });
        XGPushManager.getServiceStatus(AppContext);
    }

    public static void stopService(Context AppContext) {
        int status = XGPushManager.getServiceStatus(AppContext);
        // Unregistering happens only when the SDK reports status 0; any other status leaves the
        // registration as it is.
        if (status == 0) {
            XGPushManager.unregisterPush(AppContext);
        }
    }

    public static int getPushStatus(Context AppContext) {
        return XGPushManager.getServiceStatus(AppContext);
    }
}
