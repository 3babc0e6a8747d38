package com.oblanix.tasker.common;

import android.util.Log;

import com.oblanix.bbtconfig.DebugConfig;
import com.oblanix.tasker.KMApplication;

/**
 * App log. Writes only while bbtconfig.DebugConfig.isDebug() is true.
 */
public class KMLog {
	private static final String TAG = "KM";

	/**
	 * DebugConfig.isDebug() reads the build type through BBTVersion, which logs here itself, so a
	 * call made while the flag is being read is dropped instead of asking again.
	 */
	private static final ThreadLocal<Boolean> sChecking = new ThreadLocal<Boolean>();

	private static boolean isDebug() {
		if (KMApplication.getInstance() == null || Boolean.TRUE.equals(sChecking.get())) {
			return false;
		}
		sChecking.set(Boolean.TRUE);
		try {
			return DebugConfig.isDebug();
		} finally {
			sChecking.set(Boolean.FALSE);
		}
	}

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		if (isDebug()) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void i(String msg) {
		if (isDebug()) {
			Log.i(TAG, String.valueOf(msg));
		}
	}

	public static void e(String msg) {
		if (isDebug()) {
			Log.e(TAG, String.valueOf(msg));
		}
	}
}
