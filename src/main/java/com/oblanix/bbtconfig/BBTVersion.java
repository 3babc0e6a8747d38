/*
 * Reads build facts. The region comes from the package name. The release flag and the Google geo
 * API key come from the application's manifest meta-data.
 */
package com.oblanix.bbtconfig;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.oblanix.tasker.KMApplication;
import com.oblanix.tasker.common.KMLog;

public class BBTVersion {

	public static boolean isAreaChina(Context ctx) {

		String packageName = ctx.getPackageName();
		// Only package names containing the international id count as outside China; every other
		// name counts as China.
		if (packageName.contains("com.oblanix.tasker.itnl")) {
			return false;
		}

		return true;
	}

	/*
	 * 读取 APP_PUBLISH_RELEASE 元数据，读取失败时视为发布版本
	 */
	public static boolean isReleaseVersion() {
		boolean isRelease;
		try {
			Context context = KMApplication.getInstance().getApplicationContext();
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

			// Bundle.getBoolean returns false for a missing key, so a manifest without this entry
			// reads as a non-release build.
			isRelease = appInfo.metaData.getBoolean("APP_PUBLISH_RELEASE");
			KMLog.d("build version : " + isRelease);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("bbtu", "can not get publish type!!!!");
			isRelease = true;
		}
		return isRelease;
	}

	public static String getGooglekey() {

		String key = "";
		try {
			Context context = KMApplication.getInstance().getApplicationContext();
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// key stays the empty string when the package lookup fails. Bundle.getString returns
			// null when the entry is absent.
			key = appInfo.metaData.getString("com.google.android.geo.API_KEY");
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("bbtu", "can not get publish type!!!!");
		}
		return key;
	}
}
