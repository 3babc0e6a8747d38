/*
 * Base for secondary screens. It shows an up arrow and a flat bar in the header colour, and
 * finishes the activity when the arrow is tapped. From resume to pause it listens for
 * response-error and appointment-remind broadcasts. Only senders holding the app broadcast
 * permission reach it.
 */
package com.oblanix.tasker.ui.base;

import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.oblanix.tasker.R;
import com.oblanix.tasker.receiver.ActivityBroadcastReceiver;
import com.oblanix.tasker.ui.interf.IRegister;

public class BaseSubActivity extends BaseActivity implements IRegister {
	private ActivityBroadcastReceiver mReceiver;
	/**
	 * One filter is kept for the activity's lifetime, and each onRegisterReceiver call adds both
	 * actions to it again.
	 */
	private IntentFilter mReceiverfilter = new IntentFilter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources()
				.getColor(R.color.new_head_color)));
		// Zero elevation removes the shadow under the bar, so it blends with the content below.
		actionBar.setElevation(0);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		onRegisterReceiver();
	}

	@Override
	protected void onPause() {
		super.onPause();
		onUnRegisterReceiver();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up arrow closes this screen instead of navigating to a parent activity.
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}

	}

	/**
	 * Unlike the base version, this does not store the title in mTitle, so a later
	 * restoreActionBar shows the earlier title.
	 */
	@Override
	public void setActionBarTitle(String title) {
		ActionBar abar = getSupportActionBar();
		abar.setTitle(title);
	}

	@Override
	public void onRegisterReceiver() {
		
		// A fresh receiver is made on each resume and dropped in onPause. Only one is registered
		// at any time.
		mReceiver = new ActivityBroadcastReceiver();
		mReceiverfilter.addAction(ActivityBroadcastReceiver.ACTION_GET_RESPONSE_ERROR);
		mReceiverfilter.addAction(ActivityBroadcastReceiver.ACTION_ORDER_APPOINTMENT_REMIND);

		registerReceiver(mReceiver, mReceiverfilter, ActivityBroadcastReceiver.PERMISSION_APP_BROADCAST, null);

	}

	@Override
	public void onUnRegisterReceiver() {
		// The null check turns a second unregister call, or one made before any register, into a
		// no-op.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}
}
