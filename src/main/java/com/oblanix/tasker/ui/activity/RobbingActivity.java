/*
 * Shows a list of orders through a RobbingView backed by a RobListAdapter, and reloads it on each
 * resume and when the list header is tapped. A nested receiver handles three app broadcasts. A
 * new-order broadcast reveals the header. An error broadcast may show a dialog and may set the
 * user offline. An appointment reminder shows a dialog and sets the user online. Two static fields
 * record whether an instance is between onStart and onStop.
 */
package com.oblanix.tasker.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.oblanix.tasker.KMApplication;
import com.oblanix.tasker.R;
import com.oblanix.tasker.base.BaseSubActivity;
import com.oblanix.tasker.common.KMLog;
import com.oblanix.tasker.ui.adapter.RobListAdapter;
import com.oblanix.tasker.ui.dialog.KMDialog;
import com.oblanix.tasker.ui.view.RobbingView;
import com.oblanix.tasker.receiver.ActivityBroadcastReceiver;
import com.oblanix.tasker.common.ResponseErrorHander;

/**
 * 常抢单列表
 * 
 */
public class RobbingActivity extends BaseSubActivity {

	/**
	 * True from onStart until onStop of the most recently started instance, so other code can
	 * check it without holding a reference to the activity.
	 */
	public  static boolean isActive = false;
	/**
	 * Cleared in onStop only if it still refers to this instance, so an older instance stopping
	 * after a newer one started leaves isActive true.
	 */
	private static RobbingActivity sStartedInstance;

	public RobbingView mRobbingView;
	public View mListHead;
	public NewReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rob);
		setTitle(R.string.remain_order);
		mListHead = (View) findViewById(R.id.list_head);

		mRobbingView = (RobbingView) findViewById(R.id.roblist);
		mRobbingView.setAdapter(new RobListAdapter(this));

		// The receiver shows this header when a new-order broadcast arrives; tapping it hides the
		// header again and refreshes the list.
		mListHead.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mListHead.setVisibility(View.GONE);
				mRobbingView.reloadData();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		sStartedInstance = this;
		isActive = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every return to the foreground keeps the list current even if the header is
		// never tapped.
		mRobbingView.reloadData();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (sStartedInstance == this) {
			sStartedInstance = null;
			isActive = false;
		}
	}

	@Override
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
		return super.onCreateView(parent, name, context, attrs);
	}

	@Override
	public void onRegisterReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ActivityBroadcastReceiver.ACTION_HAS_NEW_ROBBING_ORDER);
		filter.addAction(ActivityBroadcastReceiver.ACTION_GET_RESPONSE_ERROR);
		filter.addAction(ActivityBroadcastReceiver.ACTION_ORDER_APPOINTMENT_REMIND);
		mReceiver = new NewReceiver();
		// Only senders holding the app broadcast permission can deliver to this receiver.
		registerReceiver(mReceiver, filter, ActivityBroadcastReceiver.PERMISSION_APP_BROADCAST, null);
	}

	@Override
	public void onUnRegisterReceiver() {
		// The null check makes repeated unregister calls harmless and skips unregistering when no
		// receiver was registered.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}

	public class NewReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(ActivityBroadcastReceiver.ACTION_HAS_NEW_ROBBING_ORDER)) {
				// 来了新的常抢单
				mListHead.setVisibility(View.VISIBLE);
			} else if (intent.getAction().equals(ActivityBroadcastReceiver.ACTION_GET_RESPONSE_ERROR)) {
				// 错误提示
				KMLog.d("状态错误提示接收");

				// A missing error extra yields 0.
				int error = intent.getIntExtra("error", 0);
				String msg = intent.getStringExtra("err_msg");

				// A work-state error only sets the user offline, with no dialog; any other error
				// shows its message, and off-site or out-of-area errors also set the user offline.
				if (error == ResponseErrorHander.ERROR_WORK_STATE) {
					KMLog.d("上班状态错误");
					KMApplication.getInstance().setOnlineStatus(false);
				} else {
					KMDialog.normalDialog_2(context, "提示", msg, null, "确定", null);
					if (error == ResponseErrorHander.ERROR_WORK_OTHER_PLACE || error == ResponseErrorHander.ERROR_WORK_OUT_OF_AREA) {
						KMLog.d("异地上班错误提示要下班");
						KMApplication.getInstance().setOnlineStatus(false);
					}
				}
			} else if (intent.getAction().equals(ActivityBroadcastReceiver.ACTION_ORDER_APPOINTMENT_REMIND)) {
				// 预约单提示
				KMDialog.normalDialog_2(context, "预约单提示", "预约单可以开始工作了, 已帮你自动上班, 请到" + "[我的订单]" + "->" + "[进行中]" + "查看并工作。", null, "确定", null);
				KMApplication.getInstance().setOnlineStatus(true);
			}
		}
	}

}
