// Stand-in for the Umeng analytics SDK 5.x API (served 6.x lacks these calls): records the calls instead of reporting them.
package com.umeng.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Nothing goes to the Umeng server: each call is written to the log under the tag
 * "MobclickAgent"; a page end also gives the time since its start.
 */
public class MobclickAgent {

    private static final String TAG = "MobclickAgent";
    private static final Map<String, Long> sOpenPages = new HashMap<String, Long>();
    private static boolean sActivityDurationTrack = true;

    static void record(String call) {
        Log.i(TAG, call);
    }

    public static void setDebugMode(boolean debug) {
        record("setDebugMode " + debug);
    }

    public static void openActivityDurationTrack(boolean track) {
        sActivityDurationTrack = track;
        record("openActivityDurationTrack " + track);
    }

    public static void updateOnlineConfig(Context context) {
        record("updateOnlineConfig");
    }

    public static void onPageStart(String page) {
        sOpenPages.put(page, SystemClock.elapsedRealtime());
        record("onPageStart " + page);
    }

    public static void onPageEnd(String page) {
        Long start = sOpenPages.remove(page);
        record("onPageEnd " + page + (start == null ? " (not started)" : " after " + (SystemClock.elapsedRealtime() - start) + " ms"));
    }

    public static void onResume(Context context) {
        record("onResume " + (sActivityDurationTrack ? context.getClass().getName() : ""));
    }

    public static void onPause(Context context) {
        record("onPause " + (sActivityDurationTrack ? context.getClass().getName() : ""));
    }
}
