/*
 * Receives broadcasts and compares each intent's action with the CatchOrder action string.
 */
package com.oblanix.tasker.ui.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class KMBroadcast extends BroadcastReceiver {
	public static final String CATCH_ORDER = "CatchOrder";
	
	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		if (action.equals(CATCH_ORDER)) {
		}
	}


}
