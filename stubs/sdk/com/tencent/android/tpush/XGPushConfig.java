// Stand-in for the Tencent XG push SDK (not served): the app's push settings and the device token.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

public class XGPushConfig {

    static final String PREFS = "com.tencent.android.tpush.stand_in";
    static final String KEY_TOKEN = "token";
    static final String KEY_REGISTERED = "registered";
    private static final String KEY_ACCESS_ID = "access_id";
    private static final String KEY_ACCESS_KEY = "access_key";

    static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void enableDebug(Context context, boolean debug) {
        // the stand-in writes no debug log
    }

    public static boolean setAccessId(Context context, long accessId) {
        return prefs(context).edit().putLong(KEY_ACCESS_ID, accessId).commit();
    }

    public static boolean setAccessKey(Context context, String accessKey) {
        return prefs(context).edit().putString(KEY_ACCESS_KEY, accessKey).commit();
    }

    /** The device token of the last registration, or null before the first one. */
    public static String getToken(Context context) {
        return prefs(context).getString(KEY_TOKEN, null);
    }
}
