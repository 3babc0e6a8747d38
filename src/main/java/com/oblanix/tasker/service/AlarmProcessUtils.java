package com.oblanix.tasker.service;

import android.content.Context;
import android.content.Intent;

import com.oblanix.tasker.common.KMLog;

/**
 * Starts and stops AlarmService; each call builds a fresh explicit Intent for it.
 */
public class AlarmProcessUtils {

	public static void start(Context ctx) {
		KMLog.d("AlarmProcessUtils start");
		Intent start = new Intent(ctx, AlarmService.class);
		ctx.startService(start);

	}

	public static void stop(Context ctx) {
		KMLog.d("AlarmProcessUtils stop");
		Intent stop = new Intent(ctx, AlarmService.class);
		ctx.stopService(stop);

	}

}
