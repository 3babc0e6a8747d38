package com.oblanix.messaging;

import android.content.Context;

import com.oblanix.tasker.ui.interf.RegisterPushCallback;

/**
 *  Push Manager Interface .
 *
 *  Methods :
 *      1: start push service
 *      2: stop push service
 *      3: get push service status
 *
 */
public interface InterManager {
	/**
	 * Each call takes the caller's Context; startService also reports registration through the
	 * callback.
	 */
	public void startService(Context context,RegisterPushCallback callback);
	public void stopService(Context context);
	public int getPushStatus(Context context);
}
