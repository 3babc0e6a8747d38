/*
 * Receives the app's internal broadcasts and turns each action into UI work: dialogs, changes to
 * the application's online status, badge increments on Robbing2Activity, or handing a price
 * confirmation to OrderWorkingActivity. The activity casts go through the Context given to
 * onReceive, which for a receiver registered at runtime is the context it was registered on, so
 * each activity-specific step happens only when that activity registered the receiver.
 */
package com.oblanix.tasker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.oblanix.tasker.KMApplication;
import com.oblanix.tasker.common.KMLog;
import com.oblanix.tasker.ui.activity.OrderWorkingActivity;
import com.oblanix.tasker.ui.activity.Robbing2Activity;
import com.oblanix.tasker.ui.base.HomeActivity;
import com.oblanix.tasker.ui.dialog.KMDialog;
import com.oblanix.tasker.common.ResponseErrorHander;

public class ActivityBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Extras read for this action: int "error" (0 when absent) and String "err_msg", used as the
	 * dialog text.
	 */
	public static final String ACTION_GET_RESPONSE_ERROR = "com.oblanix.tasker.GET_RESPONSE_ERROR";
	public static final String ACTION_ORDER_APPOINTMENT_REMIND = "com.oblanix.tasker.ORDER_APPOINTMENT_REMIND";
	
	/**
	 * new robbing order
	 */
	public static final String ACTION_HAS_NEW_ROBBING_ORDER = "com.oblanix.tasker.HAS_NEW_ROBBING_ORDER";
	public static final String ACTION_HAS_NEW_ROBBING_MERGE_ORDER = "com.oblanix.tasker.HAS_NEW_ROBBING_MERGE_ORDER";


/** this action shows the training dialog */
	public static final String ACTION_SHOW_TRAINNING_DIALOG = "com.oblanix.tasker.SHOW_TRAINNING_DIALOG";
	
	/**
	 * the customer confirmed the price
	 */
	public static final String ACTION_BUY_USER_CONFIRM_PRICE = "com.oblanix.tasker.USER_CONFIRM_PRICE";

	/**
	 * Signature-level permission of the app: receivers of these actions take them only from senders
	 * that hold it, so another installed app cannot send them.
	 */
	public static final String PERMISSION_APP_BROADCAST = "com.oblanix.tasker.permission.APP_BROADCAST";

	/**
	 * Each action gets one branch, chosen by equals on the intent's action; unknown actions do
	 * nothing.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		
		if (action.equals(ACTION_GET_RESPONSE_ERROR)) {
			KMLog.d("状态错误提示接收");
			int error = intent.getIntExtra("error", 0);
			String msg = intent.getStringExtra("err_msg");
			// A work-state error silently marks the tasker offline and refreshes the online
			// button, with no dialog; every other code shows err_msg first.
			if (error == ResponseErrorHander.ERROR_WORK_STATE) {
				KMLog.d("上班状态错误");
				KMApplication.getInstance().setOnlineStatus(false);
				if (context instanceof HomeActivity) {
					((HomeActivity) context).updateOnlineButton();
				}
			} else {
				KMDialog.normalDialog_2(context, "提示", msg, null, "确定", null);

				// 异地上班等错误，提示并下班
				if (error == ResponseErrorHander.ERROR_WORK_OTHER_PLACE || error == ResponseErrorHander.ERROR_WORK_OUT_OF_AREA || error==ResponseErrorHander.ERROR_WORK_CITY) {
					KMLog.d("异地上班错误提示要下班");
					KMApplication.getInstance().setOnlineStatus(false);
					if (context instanceof HomeActivity) {
						((HomeActivity) context).updateOnlineButton();
					}
				}
			}
		} else if (action.equals(ACTION_ORDER_APPOINTMENT_REMIND)) {
			KMDialog.normalDialog_2(context, "预约单提示",
					"预约单可以开始工作了, 已帮你自动上班, 请到[我的订单]->[进行中]查看并工作。", null, "确定",
					null);
			// The reminder turns the online status on, the opposite of the error and training
			// branches.
			KMApplication.getInstance().setOnlineStatus(true);
			if (context instanceof HomeActivity) {
				((HomeActivity) context).updateOnlineButton();
			}
		} else if(action.equals(ACTION_SHOW_TRAINNING_DIALOG)){
			String msg = intent.getStringExtra("err_msg");
			KMDialog.normalDialog_2(context, "提示", msg, null, "确定", null);
			KMApplication.getInstance().setOnlineStatus(false);
			if (context instanceof HomeActivity) {
				((HomeActivity) context).updateOnlineButton();
			}
		}else if(action.equals(ACTION_HAS_NEW_ROBBING_ORDER)){
			// Both order actions call setBadgeIncrement and differ only in the argument: 0 for a
			// plain new order, 1 for a merged order.
			if (context instanceof Robbing2Activity) {
				((Robbing2Activity) context).setBadgeIncrement(0);
			}
		}else if (action.equals(ACTION_HAS_NEW_ROBBING_MERGE_ORDER)) {
			if (context instanceof Robbing2Activity) {
				((Robbing2Activity) context).setBadgeIncrement(1);
			}
		}else if (action.equals(ACTION_BUY_USER_CONFIRM_PRICE)) {
			// The whole intent is passed on so the activity reads its own extras.
			if (context instanceof OrderWorkingActivity) {
				((OrderWorkingActivity) context).handleCustomConfirmNotification(intent);
			}
		}
		
	}
}
