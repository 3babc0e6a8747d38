/*
 * Shows the tasker's account screen. On creation it finds the views, wires the buttons and
 * requests the account sums once. On every resume it shows a loading dialog and requests the
 * profile again. Two listeners fill the amount fields or the name, phone, city line and avatar,
 * and both replies and any network error close the one shared dialog. Amount rows open a detail
 * list with a category code from "0" to "4"; the avatar, QR code and bank card rows open web pages
 * built from the web domain and the session token.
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
import com.oblanix.tasker.base.BaseSubActivity;
import com.oblanix.tasker.common.ResponseErrorHander;
import com.oblanix.tasker.common.ToastMessage;
import com.oblanix.tasker.network.WebViewRequest;
import com.oblanix.tasker.ui.dialog.CustomProgress;
import com.oblanix.tasker.ui.listener.FadeInImageListener;
import com.oblanix.tasker.ui.view.CircularImage;
import com.oblanix.tasker.ui.view.IconfontTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class AcountActivity extends BaseSubActivity implements View.OnClickListener{

	private TextView tv_balance;
	private TextView tv_service;
	private TextView tv_advance;
	private TextView tv_bonus;
	private TextView tv_withdraw;
	private TextView tv_bankcard;
	private TextView tv_name_phone;
	private IconfontTextView tv_loc_time;
	private CircularImage img_head;
	private Context mContext;
	/**
	 * Progress dialog created in onResume; null until the first resume, and replaced on each
	 * resume after the old one is dismissed.
	 */
	private Dialog mDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycount);
		mContext = this;
		initUI();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Dismissing first keeps a dialog from an earlier resume from staying on screen once
		// mDialog points at the new one.
		dialogDismiss();
		mDialog = CustomProgress.show(this, getString(R.string.loading), false, null);
		KMApplication.getInstance().getTaskerInfo(reqInfoSuccessListener(), reqErrorListener());
	}
	
	private void initUI(){
		img_head = (CircularImage) findViewById(R.id.img_head);
		tv_name_phone = (TextView) findViewById(R.id.tv_name_phone);
		tv_loc_time = (IconfontTextView) findViewById(R.id.tv_loc_time);
		tv_balance = (TextView) findViewById(R.id.tv_balance);
		tv_service = (TextView) findViewById(R.id.tv_service);
		tv_bonus = (TextView) findViewById(R.id.tv_bonus);
		tv_advance = (TextView) findViewById(R.id.tv_advance);
		tv_bankcard = (TextView) findViewById(R.id.tv_bankcard);
		tv_withdraw = (TextView) findViewById(R.id.tv_withdraw);
		findViewById(R.id.btn_balance).setOnClickListener(this);
		findViewById(R.id.btn_service).setOnClickListener(this);
		findViewById(R.id.btn_advance).setOnClickListener(this);
		findViewById(R.id.btn_bonus).setOnClickListener(this);
		findViewById(R.id.btn_withdraw).setOnClickListener(this);
		findViewById(R.id.btn_bankcard).setOnClickListener(this);
		findViewById(R.id.img_head).setOnClickListener(this);
		findViewById(R.id.btn_ercode).setOnClickListener(this);
		
		// The sums are requested once per creation, before onResume shows the dialog, so whichever
		// of this reply and the profile reply arrives first closes that dialog.
		KMApplication.getInstance().getMyCount(reqSuccessListener(), reqErrorListener());
	}

	@Override
	public void onClick(View view) {
		
		// Amount rows pass a category code as the "category" extra: "0" balance, "1" service, "2"
		// advance, "3" withdraw, "4" bonus; the other rows open web pages instead.
		switch(view.getId()){
		case R.id.btn_withdraw:
			toDetail("3",getString(R.string.acount_withdraw));
			break;
		case R.id.img_head:		
			gotoWeb("my/info",getString(R.string.user_info));
			break;
		case R.id.btn_ercode:
			gotoWeb("my/info/qr_code",getString(R.string.my_qr_code));
			break;
		case R.id.btn_balance:
			toDetail("0",getString(R.string.acount_balance));
			break;
		case R.id.btn_service:
			toDetail("1",getString(R.string.acount_service));
			break;
		case R.id.btn_advance:
			toDetail("2",getString(R.string.acount_advance));
			break;
		case R.id.btn_bonus:
			toDetail("4",getString(R.string.acount_bonus));
			break;
		case R.id.btn_bankcard:	
			gotoWeb("my/addBank",getString(R.string.bank_card));
			break;
		}
		
	}
	
	private void toDetail(String category,String title){
		Intent i = new Intent(mContext, CountDetailListActivity.class);
		i.putExtra("category", category);
		i.putExtra("title", title);
		startActivity(i);
	}

	private void gotoWeb(String action,String title){
		KMApplication app = KMApplication.getInstance();
		String u = app.getWebDomain();
		// The action is appended with no separator, so the domain must supply any trailing slash;
		// a domain ending in "/" plus "my/info" gives the profile page URL.
		u += action;
		String token = app.getToken();
		WebViewRequest.gotoWebView(this, u, token, title);
	}
	
	public Response.Listener<JSONObject> reqSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				dialogDismiss();
				if(mContext == null) return;

				try {
					// A non-zero error code goes to the shared error handler; a missing key makes
					// getString throw, which ends in a toast with the exception message and leaves
					// the fields already set as they are.
					if (response.getInt("error") == 0) {
						JSONObject data = response.getJSONObject("data");
						tv_balance.setText(data.getString("balance"));
						tv_service.setText(data.getString("service_price"));
						tv_advance.setText(data.getString("advance_price"));
						tv_bonus.setText(data.getString("bonus_price"));
						tv_withdraw.setText(data.getString("transfer_price"));
						tv_bankcard.setText(data.getString("bank_card_num"));
						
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
				if(mContext == null) return;

				try {
					if (response.getInt("error") == 0) {
						JSONObject data = response.getJSONObject("data");
						JSONObject detail = data.getJSONObject("detail");
						
						String phone = data.optString("phone");
						StringBuilder sb = new StringBuilder(phone);
						// Masks four digits from index 3: "13812345678" becomes "138****5678".
						// StringBuilder clamps the end to the length, so "12345" becomes
						// "123****"; phones shorter than 3 characters, including an empty one from
						// a missing key, stay unchanged.
						if (phone.length() >= 3) sb.replace(3, 7, "****");
						tv_name_phone.setText(detail.optString("name") + " " + sb.toString());

						// The format string takes city name then work days; optString gives an
						// empty string for a missing key, so the line still formats.
						String test = String.format(getResources().getString(R.string.icon_count_detail), 
								data.optString("cityname"), data.optString("workday"));
						tv_loc_time.setText(test);

						final String avatar = detail.optString("avatar");
						// With no avatar URL the default photo is shown, so an image from an
						// earlier profile does not stay on screen.
						if (!TextUtils.isEmpty(avatar)) {
							KMApplication.getInstance().ImageLoad(avatar,
									new FadeInImageListener(img_head, mContext, false));
						} else
							img_head.setImageResource(R.drawable.mine_bg_photo_n);
						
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
	
	public Response.ErrorListener reqErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Network failures only close the dialog; no message is shown, and the fields keep
				// their layout text or the last values shown.
				dialogDismiss();
			}
		};
	}
	
	private void dialogDismiss(){
		if(mDialog != null && mDialog.isShowing()){
			mDialog.dismiss();
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.acountactivity, menu);
		// Only the first item of the inflated menu is asked to show in the action bar when there
		// is room.
		menu.getItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.btn_setting)
			startActivity(new Intent(mContext, SettingActivity.class));
		// 左上角
		if (item.getItemId() == android.R.id.home)
			finish();
		// Both checks run for every item, and false is returned even for handled ones, so the
		// selection is not reported as consumed.
		return false;
	}
	
}
