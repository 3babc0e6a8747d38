package com.oblanix.analytics;

import com.oblanix.analytics.umeng.AnalyticsInstance;

/**
 * BBT Analytics
 *
 * Provides the analytics handler.
 */
public class BBTAnalytics {

	public static AnalyticsInterf getAnalytics(){
		return AnalyticsInstance.getAnalytics();
	}

}
