// Stand-in for the Tencent XG push SDK (not served): registers the device for push and tells the app's receiver.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;

/**
 * The push server can't be had. registerPush gives the device a token (made once, then kept), hands
 * it to the callback and sends the register result to the app's XGPushBaseReceiver, as the SDK
 * does; unregisterPush ends the registration. The service status is 1 while registered, else 0.
 */
public class XGPushManager {

    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static int getServiceStatus(Context context) {
        return XGPushConfig.prefs(context).getBoolean(XGPushConfig.KEY_REGISTERED, false) ? 1 : 0;
    }

    public static void registerPush(Context context, final XGIOperateCallback callback) {
        final Context app = context.getApplicationContext();
        String token = XGPushConfig.getToken(app);
        if (token == null) {
            byte[] bytes = new byte[20];
            new SecureRandom().nextBytes(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b));
            }
            token = sb.toString();
        }
        XGPushConfig.prefs(app).edit().putString(XGPushConfig.KEY_TOKEN, token)
                .putBoolean(XGPushConfig.KEY_REGISTERED, true).commit();
        final String registered = token;
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(registered, 0);
                }
                Intent intent = feedback(app, XGPushBaseReceiver.TYPE_REGISTER);
                intent.putExtra(XGPushBaseReceiver.EXTRA_ERROR_CODE, 0);
                intent.putExtra(XGPushBaseReceiver.EXTRA_TOKEN, registered);
                app.sendBroadcast(intent);
            }
        });
    }

    public static void unregisterPush(Context context) {
        Context app = context.getApplicationContext();
        boolean wasRegistered = getServiceStatus(app) == 1;
        XGPushConfig.prefs(app).edit().putBoolean(XGPushConfig.KEY_REGISTERED, false).commit();
        if (wasRegistered) {
            Intent intent = feedback(app, XGPushBaseReceiver.TYPE_UNREGISTER);
            intent.putExtra(XGPushBaseReceiver.EXTRA_ERROR_CODE, 0);
            app.sendBroadcast(intent);
        }
    }

    static Intent feedback(Context app, int type) {
        Intent intent = new Intent(XGPushBaseReceiver.ACTION_FEEDBACK);
        intent.setPackage(app.getPackageName());
        intent.putExtra(XGPushBaseReceiver.EXTRA_TYPE, type);
        return intent;
    }
}
