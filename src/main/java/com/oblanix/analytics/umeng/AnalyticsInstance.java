/*
 * Factory that returns a new Umeng-backed analytics implementation on every call.
 */
package com.oblanix.analytics.umeng;

import com.oblanix.analytics.AnalyticsInterf;

public class AnalyticsInstance {
	public static AnalyticsInterf getAnalytics(){
		return new BBTUmengAnalytics();
	}
}
