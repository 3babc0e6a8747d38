/*
 * Adapts the app's analytics interface to the Umeng MobclickAgent SDK. init tags the data with the
 * build channel and turns off debug mode and automatic activity duration tracking. After that,
 * page timing comes from the onResume and onPause pair, which start and end a page named by the
 * tag.
 */
package com.oblanix.analytics.umeng;

import android.content.Context;
import android.os.Process;
import android.util.Log;

import com.oblanix.analytics.AnalyticsInterf;
import com.oblanix.tasker.common.ChannelUtil;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

public class BBTUmengAnalytics implements AnalyticsInterf{

	@Override
	public void init(Context appContext) {
		AnalyticsConfig.setChannel(ChannelUtil.getChannel(appContext));
		MobclickAgent.setDebugMode(false);
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(appContext);
		Log.d("KM", "main process:"+Process.myPid()+" thread:"+Process.myTid());
	}

	@Override
	public void onResume(Context context,String tag) {
		MobclickAgent.onPageStart(tag);
		MobclickAgent.onResume(context);
	}

	@Override
	public void onPause(Context context,String tag) {
		MobclickAgent.onPageEnd(tag);
		MobclickAgent.onPause(context);
	}

}
