/*
 * Shows whether push, instant messaging and GPS are working, plus the current location address and
 * its accuracy. onResume rereads all three states each time the screen comes to the front, so
 * changes made in system settings or in the checking screen appear on return, then refreshes the
 * location text. A working service gets a white bar and a broken one the arrow_btn_bg background.
 * onClick acts only on a broken one, opening ServiceCheckingActivity with a check_err extra for
 * push or IM, or the system location settings for GPS.
 */
package com.oblanix.tasker.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.login.YWLoginState;
import com.oblanix.messaging.BBTMessagingManager;
import com.oblanix.tasker.KMApplication;
import com.oblanix.tasker.R;
import com.oblanix.tasker.aliim.LoginHelper;
import com.oblanix.tasker.common.SysUtils;
import com.oblanix.tasker.ui.base.BaseSubActivity;

public class SettingServiceActivity extends BaseSubActivity implements View.OnClickListener {
	private View mBarPush;
	private View mBarIM;
	private View mBarGps;
	private View mBarUpdateAddr;
	private TextView mTvPushState;
	private TextView mTvImState;
	private TextView mTvGpsState;
	private TextView mTvUpdateAddress;
	private TextView mTvUpdateAddressWarring;

	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_services);

		mTvPushState = (TextView) findViewById(R.id.bar_push_state);
		mTvImState = (TextView) findViewById(R.id.bar_im_state);
		mTvGpsState = (TextView) findViewById(R.id.bar_gps_state);
		mTvUpdateAddress = (TextView) findViewById(R.id.bar_location_title);
		mTvUpdateAddressWarring = (TextView) findViewById(R.id.bar_location_title2);
		mBarPush = findViewById(R.id.bar_push);
		mBarIM = findViewById(R.id.bar_im);
		mBarGps = findViewById(R.id.bar_gps);
		mBarUpdateAddr = findViewById(R.id.bar_location_address);

		mBarPush.setOnClickListener(this);
		mBarIM.setOnClickListener(this);
		mBarGps.setOnClickListener(this);
		mBarUpdateAddr.setOnClickListener(this);
		// The address bar is hidden, yet checkLocation still writes its text views on every resume
		// and keeps them current.
		mBarUpdateAddr.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		boolean enbleGps = SysUtils.checkGpsEnble(this);
		// push status 1 means push is on
		boolean enblePush = BBTMessagingManager.getManager().getPushStatus(getApplicationContext()) == 1;
		YWIMKit imkit = LoginHelper.getInstance().getIMKit();

		// Stays null when there is no IM kit, which the check below treats as not open.
		YWLoginState state = null;
		if (imkit != null ) {
			state = imkit.getIMCore().getLoginState();
		}

		if (enbleGps)
		{
			mTvGpsState.setText(getString(R.string.allowed));
			mBarGps.setBackgroundColor(getResources().getColor(R.color.white));
		}
		else
		{
			mTvGpsState.setText(getString(R.string.not_allow));
			mBarGps.setBackgroundResource(R.drawable.arrow_btn_bg);
		}
		if (enblePush)
		{
			mTvPushState.setText(getString(R.string.opened));
			mBarPush.setBackgroundColor(getResources().getColor(R.color.white));
		}
		else
		{
			mTvPushState.setText(getString(R.string.not_open));
			mBarPush.setBackgroundResource(R.drawable.arrow_btn_bg);
		}
		// Only fail and disconnect count as down; any other non-null login state is shown as
		// opened.
		if (state != null && state != YWLoginState.fail && state != YWLoginState.disconnect)
		{
			mTvImState.setText(getString(R.string.opened));
			mBarIM.setBackgroundColor(getResources().getColor(R.color.white));
		}
		else
		{
			mTvImState.setText(getString(R.string.not_open));
			mBarIM.setBackgroundResource(R.drawable.arrow_btn_bg);
		}

		checkLocation();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		// Built up front but started only by the push and IM cases; the extra names which service
		// failed.
		Intent intent = new Intent(this, ServiceCheckingActivity.class);
		switch (v.getId()) {
		case R.id.bar_push:
			boolean enblePush = BBTMessagingManager.getManager().getPushStatus(getApplicationContext()) == 1;
			if (!enblePush) {
				intent.putExtra("check_err", "push");
				startActivity(intent);
			}
			break;
		case R.id.bar_im:
			YWIMKit imkit = LoginHelper.getInstance().getIMKit();
			// The click is ignored while the service is up, matching the white background set in
			// onResume.
			if (imkit == null || (imkit.getIMCore().getLoginState() == YWLoginState.fail || imkit.getIMCore().getLoginState() == YWLoginState.disconnect)) {
				intent.putExtra("check_err", "im");
				startActivity(intent);
			}
			break;
		case R.id.bar_gps:
			boolean enbleGps = SysUtils.checkGpsEnble(this);
			if (!enbleGps){
				startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
			break;
		case R.id.bar_location_address:
			checkLocation();
			break;

		case R.id.bar_globalconfig_city:
			// Flips the stored city-list flag and labels the status turn_off when the list is now
			// shown, turn_on when it is hidden.
			boolean isShow = KMApplication.getInstance().getShowCityList();
			isShow = !isShow;
			KMApplication.getInstance().setIsShowCityList(isShow);

			String str;
			if (isShow) {
				str = getString(R.string.turn_off);
			} else {
				str = getString(R.string.turn_on);
			}
			((TextView)findViewById(R.id.bar_citylist_status)).setText(str);
			break;
		default:
			// no action
			break;
		}
	}

	/**
	 * Requests a location update and then reads whatever location the application currently holds;
	 * if that is null, no text changes. A null address shows a red warning; otherwise the address
	 * is shown and the radius picks the message, below 500 meaning high accuracy in green and 500
	 * or more low accuracy in red, e.g. radius 120 gives green and radius 500 gives red.
	 */
	private void checkLocation() {
		// 尝试获取地址
		KMApplication.getInstance().startLocation();
		// 如果获取成功
		if (KMApplication.getInstance().getLocation() != null) {
			if (KMApplication.getInstance().getLocation().getAddress() == null) {
				mTvUpdateAddressWarring.setText(getString(R.string.can_not_get_address));
				mTvUpdateAddressWarring.setTextColor(getResources().getColor(R.color.red_light));
			}
			else {
				mTvUpdateAddress.setText(KMApplication.getInstance().getLocation().getAddress());
				if (KMApplication.getInstance().getLocation().getRadius() < 500)
				{
					mTvUpdateAddressWarring.setText(getString(R.string.accuracy_high_can_normal_work));
					mTvUpdateAddressWarring.setTextColor(getResources().getColor(R.color.green_light));
				}
				else
				{
					mTvUpdateAddressWarring.setText(getString(R.string.accuracy_low_not_normal_work));
					mTvUpdateAddressWarring.setTextColor(getResources().getColor(R.color.red_light));
				}
			}
		}
	}
}
