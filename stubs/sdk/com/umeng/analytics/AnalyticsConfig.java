// Stand-in for the Umeng analytics SDK 5.x API (served 6.x lacks these calls): the channel the app reports.
package com.umeng.analytics;

public class AnalyticsConfig {

    public static void setChannel(String channel) {
        MobclickAgent.record("setChannel " + channel);
    }
}
