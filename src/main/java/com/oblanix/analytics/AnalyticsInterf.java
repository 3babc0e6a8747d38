package com.oblanix.analytics;

import android.content.Context;

/**
 * Analytics provider interface: set up once with the application, then told of each page shown
 * and left under the same tag.
 */
public interface AnalyticsInterf {
	public void init(Context appContext);
	public void onResume(Context context, String tag);
	public void onPause(Context context, String tag);
}
