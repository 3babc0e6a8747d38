// Stand-in for the Alibaba OpenIM SDK (not served): the account of the last IM login, kept until logout.
package com.alibaba.mobileim.utility;

import android.app.Application;
import android.content.SharedPreferences;

import com.alibaba.wxlib.util.SysUtil;

public class IMAutoLoginInfoStoreUtil {

    private static final String PREFS = "com.alibaba.mobileim.stand_in";
    private static final String KEY_USER_ID = "login_user_id";
    private static final String KEY_APP_KEY = "login_app_key";

    private static SharedPreferences prefs() {
        Application app = SysUtil.getApplication();
        return app == null ? null : app.getSharedPreferences(PREFS, Application.MODE_PRIVATE);
    }

    public static String getLoginUserId() {
        SharedPreferences prefs = prefs();
        return prefs == null ? null : prefs.getString(KEY_USER_ID, null);
    }

    public static String getAppkey() {
        SharedPreferences prefs = prefs();
        return prefs == null ? null : prefs.getString(KEY_APP_KEY, null);
    }

    /** Called by the IM stand-in on a successful login. */
    public static void saveLoginInfo(String userId, String appKey) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putString(KEY_USER_ID, userId).putString(KEY_APP_KEY, appKey).apply();
        }
    }

    /** Called by the IM stand-in on logout. */
    public static void clearLoginInfo() {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().clear().apply();
        }
    }
}
