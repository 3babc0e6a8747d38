package com.oblanix.tasker.service;

import android.content.Context;
import android.content.Intent;

import com.oblanix.tasker.common.KMLog;
import com.oblanix.tasker.receiver.AlarmManagerReceiver;

/**
 * Starts and stops AlarmService (each call builds a fresh explicit Intent for it) and the
 * repeating AlarmManagerReceiver alarm.
 */
public class AlarmProcessUtils {

	public static void start(Context ctx) {
		KMLog.d("AlarmProcessUtils start");
		Intent start = new Intent(ctx, AlarmService.class);
		ctx.startService(start);
		AlarmManagerReceiver.getInstance(ctx, null).setAlarm(ctx, null, 60 * 1000);

	}

	public static void stop(Context ctx) {
		KMLog.d("AlarmProcessUtils stop");
		Intent stop = new Intent(ctx, AlarmService.class);
		ctx.stopService(stop);
		AlarmManagerReceiver.getInstance(ctx, null).cancel(ctx);

	}

}
