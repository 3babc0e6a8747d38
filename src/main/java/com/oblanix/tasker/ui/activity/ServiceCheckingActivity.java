/*
 * Full-screen prompt for one service needing attention, chosen by the "check_err" intent extra:
 * "gps", "push" or "im". onCreate fills in the icon and text for that service. The open button
 * then launches location settings, starts the push service or logs in to IM, and the ignore button
 * closes the screen. Push and IM attempts show a progress dialog and, on failure, post to mHandler
 * to turn the screen into a retry prompt, while the back key is swallowed until mCanBackKey is
 * set.
 */
package com.oblanix.tasker.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.login.YWLoginState;
import com.oblanix.messaging.BBTMessagingManager;
import com.oblanix.tasker.KMApplication;
import com.oblanix.tasker.R;
import com.oblanix.tasker.aliim.LoginHelper;
import com.oblanix.tasker.aliim.UserProfileHelper;
import com.oblanix.tasker.common.KMLog;
import com.oblanix.tasker.common.SysUtils;
import com.oblanix.tasker.common.ToastMessage;
import com.oblanix.tasker.ui.dialog.CustomProgress;
import com.oblanix.tasker.ui.interf.RegisterPushCallback;

public class ServiceCheckingActivity extends Activity implements OnClickListener{
	private TextView mBtnOpenTry;
	private TextView mBtnIgnore;
	private TextView mTitle;
	private TextView mContent1;
	private TextView mContent2;
	private ImageView mIcon;
	private String mType;
	/**
	 * The check methods store these on the open button, but onClick dispatches on mType, not on
	 * the tag.
	 */
	private int TAG_CHECK_GPS = 1;
	private int TAG_CHECK_XGPUSH = 2;
	private int TAG_CHECK_IM = 3;
	private int UPDATE_TRY_UI = 1;
	private Dialog mDialog;
	/**
	 * onCreate sets this false, and only the push path sets it true.
	 */
	private boolean mCanBackKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checking);
		Intent intent = getIntent();
		String type = intent.getStringExtra("check_err");
		this.mType = type;
		mBtnOpenTry = (TextView)findViewById(R.id.open);
		mBtnOpenTry.setOnClickListener(this);
		mBtnIgnore = (TextView)findViewById(R.id.ignore);
		mBtnIgnore.setOnClickListener(this);

		mIcon = (ImageView)findViewById(R.id.permission_icon);
		mTitle = (TextView)findViewById(R.id.permission_title);
		mContent1 = (TextView)findViewById(R.id.permission_content);
		mContent2 = (TextView)findViewById(R.id.permission_content_2);

		// The extra must be present, since equals is called on it; any other value leaves the
		// layout's default content.
		if(type.equals("gps")){
			checkGps();
		}else if(type.equals("push")){
			checkXGPush();
		}else if(type.equals("im")){
			checkIM();
		}
		
		mCanBackKey = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Built with the no-argument constructor, so it runs on the thread that created the activity;
	 * the push and IM callbacks post UPDATE_TRY_UI here rather than changing views themselves.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == UPDATE_TRY_UI){
				mBtnOpenTry.setText(getString(R.string.try_again));
				mBtnIgnore.setText(getString(R.string.ignore));
				mBtnIgnore.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true marks the press as handled, so back cannot leave the screen while
		// mCanBackKey is false.
		if(keyCode == KeyEvent.KEYCODE_BACK && !mCanBackKey){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.open:
			if(mType.equals("gps")){
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(intent);
				// The screen closes right after handing off to settings, so GPS is not checked
				// again when the user returns.
				finish();
			}else if(mType.equals("push")){
				mDialog = CustomProgress.show(ServiceCheckingActivity.this, null, true, null);
				// Back is allowed as soon as the push attempt starts.
				mCanBackKey = true;
				BBTMessagingManager.getManager().startService(getApplicationContext(), new RegisterPushCallback(){
					@Override
					public void RegisterPushSuccess(Object data, int k) {
						ToastMessage.show(getApplicationContext(), getString(R.string.push_module_on), Toast.LENGTH_SHORT);
						if(mDialog!=null) mDialog.dismiss();
						ServiceCheckingActivity.this.finish();
					}

					@Override
					public void RegisterPushError() {
						ToastMessage.show(getApplicationContext(), getString(R.string.push_module_open_fail), Toast.LENGTH_SHORT);
						if(mDialog!=null) mDialog.dismiss();
						// Shows "try again" and ignore; because mType is unchanged, the next open
						// click repeats the push start.
						mHandler.sendEmptyMessage(UPDATE_TRY_UI);
						mCanBackKey = true;
					}
				});
			}else if(mType.equals("im")){
				// The IM path leaves mCanBackKey false, so after an error the user leaves through
				// ignore or a successful retry.
				mDialog = CustomProgress.show(ServiceCheckingActivity.this, null, false, null);
				LoginHelper.getInstance().login(null, KMApplication.getInstance().getImLoginId(), KMApplication.getInstance().getImLoginPw(),
						new IWxCallback() {
					@Override
					public void onSuccess(Object... arg0) {
						if(mDialog!=null) mDialog.dismiss();
						// The profile callback is set up only after a successful login.
						UserProfileHelper.initProfileCallback();
						KMLog.d("im 登录成功");
						ToastMessage.show(getApplicationContext(), getString(R.string.im_on), Toast.LENGTH_SHORT);
						finish();			
					}

					@Override
					public void onProgress(int arg0) {

					}

					@Override
					public void onError(int errCode, String description) {
						KMLog.e("im login error:"+description);
						ToastMessage.show(getApplicationContext(), getString(R.string.im_login_fail_and_try), Toast.LENGTH_SHORT);
						if(mDialog!=null) mDialog.dismiss();
						mHandler.sendEmptyMessage(UPDATE_TRY_UI);
					}
				});
			}
			break;
		case R.id.ignore:
			finish();
			break;
		default:
			break;
		}
	}

	public void checkGps(){
		// Nothing changes when GPS is on; when it is off, ignore is hidden and back is blocked, so
		// opening settings is the only way out.
		boolean enbleGps = SysUtils.checkGpsEnble(this);
		if(!enbleGps){
			mIcon.setImageResource(R.drawable.icon_location_permission);
			mTitle.setText(R.string.open_location_service_title);
			mContent1.setText(R.string.open_location_service_content1);
			mContent2.setText(R.string.open_location_service_content2);
			mBtnOpenTry.setText(getString(R.string.open_service));
			mBtnOpenTry.setTag(Integer.valueOf(TAG_CHECK_GPS));
			mBtnIgnore.setVisibility(View.INVISIBLE);
		}
	}

	public void checkXGPush(){
		boolean isPushOn = false;
		int pushStatus = BBTMessagingManager.getManager().getPushStatus(getApplicationContext());
		// Only status 1 counts as on; any other value shows the push prompt.
		if(pushStatus == 1){
			isPushOn = true;
		}
		if(!isPushOn){
			mIcon.setImageResource(R.drawable.icon_im_permission);
			mTitle.setText(R.string.open_push_service);
			mContent1.setText(R.string.open_push_service_content1);
			mContent2.setText(R.string.open_push_service_content2);
			mBtnOpenTry.setText(getString(R.string.open_service));
			mBtnOpenTry.setTag(Integer.valueOf(TAG_CHECK_XGPUSH));
			mBtnIgnore.setVisibility(View.VISIBLE);
		}
	}

	public void checkIM(){
		YWLoginState imLoginState = YWLoginState.disconnect;
		// Without an IM kit the state stays disconnect, which shows the prompt.
		if(LoginHelper.getInstance().getIMKit() != null){
			imLoginState = LoginHelper.getInstance().getIMKit().getIMCore().getLoginState();
		}
		if(imLoginState == YWLoginState.fail || imLoginState == YWLoginState.disconnect){
			mIcon.setImageResource(R.drawable.icon_im_permission);
			mTitle.setText(R.string.open_im_service);
			mContent1.setText(R.string.open_im_service_content1);
			mContent2.setText(R.string.open_im_service_content2);
			mBtnOpenTry.setText(getString(R.string.open_service));
			mBtnOpenTry.setTag(Integer.valueOf(TAG_CHECK_IM));
			mBtnIgnore.setVisibility(View.INVISIBLE);
		}

		// This runs after the branch, so ignore ends up visible in every case, overriding the
		// INVISIBLE set above.
		mBtnIgnore.setVisibility(View.VISIBLE);

	}

}
