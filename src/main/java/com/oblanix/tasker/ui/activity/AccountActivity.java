/*
 * Shows the signed-in worker's account page. onCreate binds the views, wires the click listeners
 * and requests the account totals once. Each onResume shows a loading dialog and requests the
 * profile, so the profile refreshes whenever the page comes back to the foreground. The two
 * success listeners fill the views from the response's "data" object, and every listener dismisses
 * the current dialog. Buttons open either CountDetailListActivity with a category code or a web
 * page under the web domain, and every request carries TAG so onDestroy can cancel it.
 */
package com.oblanix.tasker.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.tasker.KMApplication;
import com.oblanix.tasker.R;
import com.oblanix.tasker.common.ResponseErrorHander;
import com.oblanix.tasker.common.ToastMessage;
import com.oblanix.tasker.network.ApiRequstAction;
import com.oblanix.tasker.network.Entity.UserInfo;
import com.oblanix.tasker.network.GlideRequestUtil;
import com.oblanix.tasker.network.VolleyRequestUtil;
import com.oblanix.tasker.network.WebViewRequest;
import com.oblanix.tasker.ui.base.BaseSubActivity;
import com.oblanix.tasker.ui.dialog.CustomProgress;
import com.oblanix.tasker.ui.view.CircularImage;
import com.oblanix.tasker.ui.view.IconfontTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountActivity extends BaseSubActivity implements View.OnClickListener{
	private TextView tv_name_phone;
	private IconfontTextView tv_loc_time;
	private TextView tv_balance;
	private TextView tv_service;
	private TextView tv_bonus;
	private TextView tv_advance;
	private TextView tv_bankcard;
	private TextView tv_withdraw;
	private CircularImage  img_head;

	private Context mContext;

	private static final String TAG = "AccountActivity";
	/**
	 * Only one loading dialog is kept; onResume dismisses the previous one before showing a new
	 * one.
	 */
	private  Dialog mDialog;
	private TextView mTvSubsidy;
  	private TextView mTvRedEnvelopes;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycount);
		mContext = this;
		initUI();
	}

	@Override
	protected void onResume(){
		super.onResume();

		// 个人信息查询
		dialogDismiss();
		// The user cannot cancel it; it goes away only through dialogDismiss in one of the
		// listeners.
		mDialog = CustomProgress.show(this, getString(R.string.loading), false, null);
		ApiRequstAction.getTaskerInfo(TAG, mContext, KMApplication.getInstance().getToken(),
				reqInfoSuccessListener(), reqErrorListener());

	}
	// 取消网络请求
	@Override
	protected void onDestroy() {
		super.onDestroy();
		VolleyRequestUtil.cancelRequest(TAG);
	}

	private void initUI(){
		img_head  = (CircularImage)findViewById(R.id.img_head);
		tv_name_phone = (TextView) findViewById(R.id.tv_name_phone);
		tv_loc_time = (IconfontTextView)findViewById(R.id.tv_loc_time);
		tv_balance = (TextView)findViewById(R.id.tv_balance);
		tv_service = (TextView)findViewById(R.id.tv_service);
		tv_bonus = (TextView)findViewById(R.id.tv_bonus);
		tv_advance = (TextView)findViewById(R.id.tv_advance);
		tv_bankcard = (TextView)findViewById(R.id.tv_bankcard);
		tv_withdraw = (TextView)findViewById(R.id.tv_withdraw);
		mTvSubsidy = (TextView) findViewById(R.id.tv_subsidy);
 	    mTvRedEnvelopes = (TextView) findViewById(R.id.tv_red_envelopes);

		findViewById(R.id.btn_order_complete).setOnClickListener(this);
		findViewById(R.id.btn_balance).setOnClickListener(this);
		findViewById(R.id.btn_service).setOnClickListener(this);
		findViewById(R.id.btn_advance).setOnClickListener(this);
		findViewById(R.id.btn_bonus).setOnClickListener(this);
		findViewById(R.id.btn_withdraw).setOnClickListener(this);
		findViewById(R.id.btn_bankcard).setOnClickListener(this);
		findViewById(R.id.img_head).setOnClickListener(this);
		findViewById(R.id.btn_ercode).setOnClickListener(this);
		findViewById(R.id.btn_subsidy).setOnClickListener(this);
  		findViewById(R.id.btn_red_envelopes).setOnClickListener(this);



		// The totals are requested once per creation, not on resume, and this request shows no
		// dialog of its own, yet its success listener still dismisses whatever dialog is showing.
		ApiRequstAction.getMyCount(TAG, mContext,
				KMApplication.getInstance().getToken(), reqSuccessListener(), reqErrorListener());


	}

	@Override
	public void onClick(View v) {
		// Detail buttons pass a category code to toDetail: balance 0, service 1, advance 2,
		// withdraw 3, bonus 4, subsidy 5, red envelopes 6. The head image, QR code, completed
		// orders and bank card open web pages instead.
		switch (v.getId()) {
			case R.id.btn_withdraw:
			toDetail("3",getString(R.string.account_withdraw));
			break;
			case R.id.img_head:
				gotoWeb("my/info",getString(R.string.user_info));
				break;
			case R.id.btn_ercode:
				gotoWeb("my/info/qr_code" , getString(R.string.my_qr_code));
				break;
			case R.id.btn_order_complete:
				gotoWeb("stats/online_record",getString(R.string.account_complete));

				break;
			case R.id.btn_balance:
				toDetail("0", getString(R.string.account_balance));
				break;
			case R.id.btn_service:
				toDetail("1", getString(R.string.account_service));
				break;
			case R.id.btn_advance:
				toDetail("2", getString(R.string.account_advance));
				break;
			case R.id.btn_subsidy:
				toDetail("5", getString(R.string.account_subsidy));
				break;
			case R.id.btn_red_envelopes:
  				toDetail("6", getString(R.string.account_red_envelopes));
				break;
			case R.id.btn_bonus:
				toDetail("4", getString(R.string.account_bonus));
				break;
			case R.id.btn_bankcard:
				gotoWeb("my/banklist", getString(R.string.bank_card));
				break;
		}

	}

	/**
	 * The category code and the title travel as the string extras "category" and "title".
	 */
	private void toDetail(String type,String title){
		Intent intent = new Intent(mContext, CountDetailListActivity.class);
		intent.putExtra("category", type);
		intent.putExtra("title", title);
		startActivity(intent);
	}


	/**
	 * The relative path is appended to getWebDomain() with no separator added, and the token is
	 * handed to the web view along with the title.
	 */
	private void gotoWeb( String url ,String title) {
		KMApplication mApplication = KMApplication.getInstance();
		String mDomain = mApplication.getWebDomain();
		WebViewRequest.gotoWebView(AccountActivity.this,
				mDomain + url, mApplication.getToken(), title);

	}


	public Response.Listener<JSONObject> reqSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				dialogDismiss();
				if (mContext == null) {
					return;
				}
				// 解析返回数据
				try {

					// A non-zero "error" goes to ResponseErrorHander. With zero, every field read
					// with getString must exist; otherwise the JSONException branch toasts its
					// message and the views after the failing field stay unchanged.
					if (response.getInt("error") == 0) {
						JSONObject jsonObj = response.getJSONObject("data");

						tv_balance.setText(jsonObj.getString("balance"));
						tv_service.setText(jsonObj.getString("service_price"));
						tv_advance.setText(jsonObj.getString("advance_price"));
						tv_bonus.setText(jsonObj.getString("bonus_price"));
						tv_withdraw.setText(jsonObj.getString("transfer_price"));
						tv_bankcard.setText(jsonObj.getString("bank_card_num"));
						// Subsidy and cashback are optional and show "0" when they are absent.
						mTvSubsidy.setText(jsonObj.optString("subsidy_price", "0"));
						mTvRedEnvelopes.setText(jsonObj.optString("cashback_price", "0"));

					} else {
						ResponseErrorHander.handleError(response, mContext, true);
					}
				} catch (JSONException e) {
					ToastMessage.show(mContext, e.getMessage());
					e.printStackTrace();
				}
			}
		};
	}

	public Response.Listener<JSONObject> reqInfoSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				dialogDismiss();
				if (mContext == null) {
					return;
				}
				// 解析返回数据
				try {

					if (response.getInt("error") == 0) {
						JSONObject jsonObj = response.getJSONObject("data");
						// A missing "data" or "detail" object throws here, before any view is
						// updated.
						JSONObject detailObj =jsonObj.getJSONObject("detail");
						// Kept for the IM's contact profiles (UserProfileHelper).
						KMApplication.getInstance().setUserInfo(UserInfo.parse(response));

						String phone = jsonObj.optString("phone");
						StringBuilder phonestr = new StringBuilder(phone);
						// Masks the middle digits: "12345678901" becomes "123****8901". replace
						// clamps the end to the length, so "12345" becomes "123****", and strings
						// shorter than 3 are shown unmasked.
						if (phonestr.length() >= 3) {
							phonestr.replace(3,7,"****");
						}

						tv_name_phone.setText(detailObj.optString("name")+" "+phonestr.toString());
						// The resource string is a format that takes the city name and the workday
						// value, in that order.
						tv_loc_time.setText(String.format(getResources().getString(R.string.icon_count_detail), jsonObj.optString("cityname"), jsonObj.optString("workday")));
						String avatar = detailObj.optString("avatar");
						// An empty or missing avatar falls back to the bundled default picture.
						if(!TextUtils.isEmpty(avatar)){
							GlideRequestUtil.imageLoadUrl(mContext, avatar,img_head,true);
						}else{
							img_head.setImageResource(R.drawable.mine_bg_photo_n);
						}


					}else {
						ResponseErrorHander.handleError(response, mContext, true);
					}
				} catch (JSONException e) {
					ToastMessage.show(mContext, e.getMessage());
					e.printStackTrace();
				}
			}
		};
	}


	/**
	 * A network failure only closes the dialog; no message is shown and the views keep their
	 * previous text.
	 */
	public Response.ErrorListener reqErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dialogDismiss();
			}
		};
	}

	private void  dialogDismiss(){
		if(mDialog!=null && mDialog.isShowing()){
			mDialog.dismiss();
		}
	}
	//menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.acountactivity, menu);
		// The first inflated item is shown as an action when there is room.
		menu.getItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.btn_setting) {
			startActivity(new Intent(mContext,SettingActivity.class));
		}
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		// Returns false for every item, including the two handled above.
		return false;
	}
}
