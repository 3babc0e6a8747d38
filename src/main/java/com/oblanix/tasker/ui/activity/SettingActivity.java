/*
 * Shows the settings screen: sound and vibration toggles stored on the application object, a
 * feedback call dialog, a clipboard copy, links to the service status screen and two web pages, a
 * version check and logout. onCreate gives every clickable view an integer tag and this activity
 * as its listener, and onClick dispatches on that tag. The version check and logout go out through
 * ApiRequstAction with TAG and the listener factories below, whose callbacks update the version
 * label, show update dialogs or finish the activity. onDestroy cancels requests under TAG.
 * mDownLoadPath and mMessage carry the server's update data from the response into the dialog
 * callbacks.
 */
package com.oblanix.tasker.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.bbtconfig.BBTVersion;
import com.oblanix.tasker.KMApplication;
import com.oblanix.tasker.R;
import com.oblanix.tasker.common.KMLog;
import com.oblanix.tasker.common.ResponseErrorHander;
import com.oblanix.tasker.common.SysUtils;
import com.oblanix.tasker.common.ToastMessage;
import com.oblanix.tasker.network.ApiRequstAction;
import com.oblanix.tasker.network.Entity.VersionUpdate;
import com.oblanix.tasker.network.VolleyRequestUtil;
import com.oblanix.tasker.network.WebViewRequest;
import com.oblanix.tasker.ui.base.BaseSubActivity;
import com.oblanix.tasker.ui.dialog.CustomProgress;
import com.oblanix.tasker.ui.dialog.KMDialog;
import com.oblanix.tasker.ui.interf.AlertDialogCallback2;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseSubActivity implements View.OnClickListener {

	private static final String TAG = "SettingActivity";

	/**
	 * Click tags read back in onClick; as final fields with constant initializers they are
	 * constant expressions, so they can be used as switch case labels. Values must stay distinct:
	 * 6 and 7 are listed out of order but each is unique.
	 */
	private final int TAG_SOUND = 0;
	private final int TAG_VIBRATE = 1;
	private final int TAG_FEEDBACK = 2;
	private final int TAG_CHECK_UPDATE = 3;
	private final int TAG_LOGOUT = 4;
	private final int TAG_APP_SERVICE = 5;
	private final int TAG_RESET_PW = 7;
	private final int TAG_WECHAT_NUMBER = 6;
    private final int TAG_WORK_CITY = 8;

	/**
	 * Set from each successful version response; the upgrade callbacks read it only when the user
	 * confirms, so it must be assigned before the dialog is shown.
	 */
	public String mDownLoadPath = "";
	public String mMessage = "";

	private KMApplication app;

	// 开关状态
	private ImageView mSwitchSound;
	private ImageView mSwitchVibrate;
	private Context mContext;
	// 版本
	private TextView tv_version;
	private String version;

	private ClipboardManager mClipboard = null;

	// 登出
	private Button btn_logout;
	/**
	 * Progress dialog for logout; both logout listeners cancel it and set it to null, so a later
	 * callback finds nothing left to close.
	 */
	private Dialog mLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		app = (KMApplication) this.getApplicationContext();
		setContentView(R.layout.activity_setting);
		tv_version = (TextView) findViewById(R.id.version);
		mSwitchSound = (ImageView) findViewById(R.id.switch_sound);
		mSwitchVibrate = (ImageView) findViewById(R.id.switch_vibrate);
		View feedback = findViewById(R.id.bar_feedback);
		View check_update = findViewById(R.id.bar_check_update);

		View app_service = findViewById(R.id.bar_app_service);
        View bar_work_city = findViewById(R.id.bar_work_city);

		View resetPassword = findViewById(R.id.reset_pw);

		// The _p drawable shows a flag as on and _n as off; onClick repeats the same mapping after
		// each toggle.
		if (!app.getIsSound()) {
			mSwitchSound.setImageResource(R.drawable.setting_btn_switch_n);
		} else {
			mSwitchSound
					.setImageResource(R.drawable.setting_btn_switch_p);
		}
		if (!app.getIsVibrate()) {
			mSwitchVibrate.setImageResource(R.drawable.setting_btn_switch_n);
		} else {
			mSwitchVibrate
					.setImageResource(R.drawable.setting_btn_switch_p);
		}

		RelativeLayout bar_wechat_copy = (RelativeLayout) findViewById(R.id.bar_wechat_copy);
		bar_wechat_copy.setTag(TAG_WECHAT_NUMBER);
		bar_wechat_copy.setOnClickListener(this);
		app_service.setOnClickListener(this);
		app_service.setTag(TAG_APP_SERVICE);
        bar_work_city.setOnClickListener(this);
        bar_work_city.setTag(TAG_WORK_CITY);

		resetPassword.setOnClickListener(this);
		resetPassword.setTag(TAG_RESET_PW);
		// The reset-password bar is shown only when BBTVersion.isAreaChina returns false.
		if (!BBTVersion.isAreaChina(this)) {
			resetPassword.setVisibility(View.VISIBLE);
		} else {
			resetPassword.setVisibility(View.GONE);
		}

		mSwitchSound.setOnClickListener(this);
		mSwitchSound.setTag(TAG_SOUND);

		mSwitchVibrate.setOnClickListener(this);
		mSwitchVibrate.setTag(TAG_VIBRATE);
		feedback.setOnClickListener(this);
		feedback.setTag(TAG_FEEDBACK);
		check_update.setOnClickListener(this);
		check_update.setTag(TAG_CHECK_UPDATE);

		btn_logout = (Button) findViewById(R.id.logout);
		btn_logout.setTag(TAG_LOGOUT);
		btn_logout.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	public void onClick(View v) {
		// Every view using this listener was given an Integer tag in onCreate; a view without a
		// tag would make this unboxing cast throw.
		int tag = (int) v.getTag();
		boolean isSound, isVibrate;

		switch (tag) {
		case TAG_SOUND:
			// The flag is flipped and then read back, rather than using !isSound, so the image
			// matches what the application object now holds.
			isSound = app.getIsSound();
			app.setIsSound(!isSound);
			if (!app.getIsSound()) {
				mSwitchSound.setImageResource(R.drawable.setting_btn_switch_n);
			} else {
				mSwitchSound
						.setImageResource(R.drawable.setting_btn_switch_p);
			}
			break;
		case TAG_VIBRATE:
			isVibrate = app.getIsVibrate();
			app.setIsVibrate(!isVibrate);
			if (!app.getIsVibrate()) {
				mSwitchVibrate
						.setImageResource(R.drawable.setting_btn_switch_n);
			} else {
				mSwitchVibrate
						.setImageResource(R.drawable.setting_btn_switch_p);
			}
			break;
		case TAG_FEEDBACK:
			String num = getString(R.string.setting_feedback_num);
			// Dashes are stripped so the dialed number is digits only, e.g. 12-34 becomes 1234.
			num = num.replace("-", "");
			callDialog(this, getString(R.string.setting_feedback), num);
			break;
		case TAG_CHECK_UPDATE:
			// Stored in a field because reqSuccessListener reads it later to build the version
			// label.
			version = SysUtils.getVersionName(this);

			ApiRequstAction.VersionCheck(
									TAG,
									mContext,
									version,
									reqSuccessListener(),
									reqErrorListener());
			break;

		case TAG_LOGOUT:
			// Logout is refused while the user is online; only a toast is shown and no request is
			// sent.
			boolean online = app.getOnlineStatus();
			if (online) {
				ToastMessage.show(this, getString(R.string.get_off_work));
			}else {
				// The progress dialog is kept in mLoadingDialog so the logout listeners can close
				// it when the response or error arrives.
				mLoadingDialog = CustomProgress.show(this,
							getResources().getString(R.string.logout), false,
							null);
				ApiRequstAction
					.logoutRemote(
								TAG,
								mContext,
								KMApplication.getInstance().getToken(),
								reqLogoutSuccessListener(),
								reqLogoutErrorListener());
			}
			break;
		case TAG_APP_SERVICE:
		{
			startActivity(new Intent(this, SettingServiceActivity.class));
		}
			break;
		case TAG_WECHAT_NUMBER:
		{
			// The clipboard service is fetched on the first copy and reused on later clicks.
			if (mClipboard == null) {
				mClipboard = (ClipboardManager) this
						.getSystemService(Context.CLIPBOARD_SERVICE);
			}
			// 创建一个剪贴数据集，包含一个普通文本数据条目（需要复制的数据）
			ClipData clip = ClipData.newPlainText("simple text",
					getString(R.string.setting_wechat_number));

			// 把剪贴数据集设置（复制）到剪贴板
			mClipboard.setPrimaryClip(clip);
			ToastMessage.show(this, getString(R.string.been_copyed));
		}
			break;
		case TAG_RESET_PW:	
			{
				KMApplication app = KMApplication.getInstance();
				// Both web pages are opened by appending a path to the web domain and passing the
				// current token, e.g. the domain followed by findPwd.
				String webDomain = app.getWebDomain();
				WebViewRequest.gotoWebView(this,
						webDomain + "findPwd", app.getToken(),
						getString(R.string.setting_reset_pw));
				break;
			}
        case TAG_WORK_CITY:
            WebViewRequest.gotoWebView(this,
                    KMApplication.getInstance().getWebDomain() + "workCity",
                    KMApplication.getInstance().getToken(),
                    getString(R.string.setting_work_city));
			break;
		default:
			// no action
			break;
		}
	}

	/**
	 * Shows a one-item list whose entry is name:phone; tapping it splits the entry on the colon
	 * and dials the second part with ACTION_CALL, which needs the call-phone permission. Example:
	 * name Feedback and phone 1234 give the entry Feedback:1234 and the URI tel:1234.
	 */
	void callDialog(Context context, String name, String phone) {
		CharSequence[] items = { name + ":" + phone };
		AlertDialog imageDialog = new AlertDialog.Builder(context)
				.setTitle(R.string.dlg_title_sel_phone).setCancelable(true)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ListView lv = ((AlertDialog) dialog).getListView();
						String[] s = lv.getAdapter().getItem(which).toString()
								.split(":");
						String phone = "tel:" + s[1];
						Intent intent = new Intent(Intent.ACTION_CALL,
								Uri.parse(phone));
						startActivity(intent);
						dialog.dismiss();
					}
				}).create();
		imageDialog.setCanceledOnTouchOutside(true);
		imageDialog.show();
	}

	/**
	 * 版本检查任务返回成功处理
	 */
	public Response.Listener<JSONObject> reqSuccessListener() {
		// A nonzero error field goes to ResponseErrorHander. Otherwise the label shows the version
		// and build number, and the parsed VersionUpdate picks the dialog: none when no update is
		// offered, one that passes a null cancel label when forced, and an upgrade-or-refuse
		// dialog otherwise.
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					KMLog.d("版本信息：" + response.toString());
					int error = response.getInt("error");
					if (error != 0) { // 服务错误
						ResponseErrorHander.handleError(response, mContext,
								true);
					} else {
						String buildNum = SysUtils
								.getVersionBuildNum(mContext);
						if (BBTVersion.isReleaseVersion()) {
							// Example: version 1.2.0 with build 45 gives V1.2.0(Build 45);
							// non-release builds get Dev  V1.2.0(Build 45) and also toast the API
							// domain.
							tv_version.setText("V"
									+ version + "(Build "
									+ buildNum + ")");
						} else {
							tv_version.setText("Dev  V"
									+ version + "(Build "
									+ buildNum + ")");
							if (mContext != null) {
								ToastMessage
										.show(mContext,
												app.getApiDomain());
							}
						}

						VersionUpdate vUpdate = VersionUpdate.parse(response);
						boolean isupdate = vUpdate.getIsUpdate();
						boolean isforce = vUpdate.getIsForce();
						mDownLoadPath = vUpdate.getDownPath();
						mMessage = vUpdate.getMessage();
						if (isupdate) {
							if (isforce) {
								// A forced update with an empty download path only shows an error
								// toast, because the upgrade action would have no address to open.
								if (mDownLoadPath.length() == 0) {
									ToastMessage.show(mContext,
											getString(R.string.download_address_wrong));
								} else {
									KMLog.e("强制更新!");
									KMDialog.normalDialog_3(
											mContext,
											getString(R.string.prompt),
											mMessage ,
											null,
											getString(R.string.upgrade),
											new AlertDialogCallback2<String>() {
												@Override
												public void CallbackOk() {
													Intent browserIntent = new Intent(
															Intent.ACTION_VIEW,
															Uri.parse(mDownLoadPath));
													mContext.startActivity(browserIntent);

													// Called only after the browser intent has been
													// started, so the download link is opened first.
													SysUtils.killProcess();
												}

												@Override
												public void CallbackCancel() {

												}
											});
								}
							} else {
								// The optional update passes a refuse label, and its cancel
								// callback does nothing, so refusing just closes the prompt.
								KMDialog.normalDialog_3(
										mContext,
										getString(R.string.prompt),
										mMessage ,
										getString(R.string.refuse),
										getString(R.string.upgrade),
										new AlertDialogCallback2<String>() {
											@Override
											public void CallbackOk() {
												Intent browserIntent = new Intent(
														Intent.ACTION_VIEW,
														Uri.parse(mDownLoadPath));
												mContext.startActivity(browserIntent);
											}

											@Override
											public void CallbackCancel() {

											}
										});
							}
						}
					}
				} catch (JSONException e) {
					// A missing or non-integer error field lands here and leaves the label and
					// dialogs unchanged.
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * 版本检查任务返回失败处理
	 */
	public Response.ErrorListener reqErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Any network failure of the version check only shows a generic network error
				// toast; the version label is not updated.
				error.getMessage();
				ToastMessage.show(mContext, getString(R.string.erro_network));
			}
		};
	}

	/**
	 * 登出网络请求返回成功
	 */
	public Response.Listener<JSONObject> reqLogoutSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// The dialog is closed before the result is inspected, so it goes away whether
				// logout succeeds or the server reports an error.
				if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
					mLoadingDialog.cancel();
					mLoadingDialog = null;
				}

				try {
					if (response.getInt("error") == 0) {
						// The activity finishes only when app.logout(false) returns true;
						// otherwise it stays open.
						if (app.logout(false)) {
							finish();
						}
					} else {
						ResponseErrorHander.handleError(response,
								mContext, true);
					}
				} catch (JSONException e) {

				}
			}
		};
	}

	/**
	 * 登出网络请求错误
	 */
	public Response.ErrorListener reqLogoutErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On a network error only the dialog is closed; no message is shown and the
				// activity stays open.
				if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
					mLoadingDialog.cancel();
					mLoadingDialog = null;
				}
			}
		};
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the requests issued under TAG, which are the version check and logout calls made
		// in onClick.
		VolleyRequestUtil.cancelRequest(TAG);
	}
}
