/*
 * Registers a user by phone number and verification code. getCode requests an SMS code (type "1"),
 * disables the code button and runs a 60-second countdown that relabels the button each second;
 * when the countdown ends, the voice-code link appears and the button is restored. The clickable
 * span built by addClickablePart asks for confirmation and then requests a voice code (type "2").
 * reqSuccessListener handles both code types, and reqRegisterSuccessListener passes the returned
 * token and the phone to InfoApproveActivity. The shared error listener stops the countdown, and
 * onDestroy cancels the timer and every request tagged with TAG.
 */
package com.oblanix.tasker.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.tasker.KMApplication;
import com.oblanix.tasker.R;
import com.oblanix.tasker.common.ResponseErrorHander;
import com.oblanix.tasker.common.ToastMessage;
import com.oblanix.tasker.network.ApiRequstAction;
import com.oblanix.tasker.network.VolleyRequestUtil;
import com.oblanix.tasker.network.WebViewRequest;
import com.oblanix.tasker.ui.base.BaseSubActivity;
import com.oblanix.tasker.ui.dialog.CustomProgress;
import com.oblanix.tasker.ui.dialog.KMDialog;
import com.oblanix.tasker.ui.interf.AlertDialogCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseSubActivity implements View.OnClickListener{
	
	private static final String TAG = "RegisterActivity";

	private Context mContext;
	private KMApplication app;
	private EditText et_code;
	private EditText et_phone;
	private Button btn_code;
	private Button btn_register;
	private Button btn_back;
	private TextView btn_detail;
	/**
	 * Each getCode call creates a new timer. The listeners cancel it through this field when a
	 * request fails, so the button can be pressed again.
	 */
	private CountDownTimer mCountDownTimer;
	private TextView tv_voice;
	/**
	 * Only the voice-code path shows this progress dialog, so it may be null when the SMS-code
	 * listener tries to dismiss it.
	 */
	private Dialog mDialog;
	private TextView tv_voice_remind;
	private String token;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		app = (KMApplication) getApplicationContext();
		setContentView(R.layout.activity_register);
		initUI();
	}
	/**
	 * 初始化界面
	 */
	private void initUI() {
		tv_voice_remind = (TextView) findViewById(R.id.tv_voice_remind);
		tv_voice = (TextView) findViewById(R.id.tv_voice);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_code = (EditText) findViewById(R.id.et_code);
		btn_detail = (TextView) findViewById(R.id.btn_detail);
		btn_code = (Button) findViewById(R.id.btn_code);
		btn_register = (Button) findViewById(R.id.btn_register);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_detail.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		btn_register.setOnClickListener(this);
		btn_code.setOnClickListener(this);
		tv_voice.setMovementMethod(LinkMovementMethod.getInstance());
		// Replaces the plain label with a spannable copy whose voice-code phrase is clickable. The
		// LinkMovementMethod set above is what sends touches on that span to its onClick.
		tv_voice.setText(addClickablePart(tv_voice.getText().toString()),TextView.BufferType.SPANNABLE);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_code:
			getCode();
			break;
		case R.id.btn_register:
			String codeStr = et_code.getText().toString();
			String phoneStr = et_phone.getText().toString();
			// Both fields are checked only for emptiness before the request is sent.
			if (TextUtils.isEmpty(codeStr)) {
				ToastMessage.show(this, getString(R.string.enter_correct_verify_code));
				break;
			}
			if (TextUtils.isEmpty(phoneStr)) {
				ToastMessage.show(this, getString(R.string.enter_valid_phone_number));
				break;
			}
			// No progress dialog or countdown is involved here. A failed request still goes
			// through reqErrorListener, which cancels any running countdown.
			ApiRequstAction.register(TAG, mContext, et_phone.getText()
					.toString(), et_code.getText().toString(), "", "", "", "",
					reqRegisterSuccessListener(), reqErrorListener());
			break;
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_detail:
			WebViewRequest.gotoWebView(this, app.getWebDomain() + "register/tnc",
					app.getToken(), getString(R.string.application_agreement));
			break;
		default:
			break;
		}
	}
	/**
	 * 获取短信验证码
	 */
	private void getCode() {
		// A non-empty field is enough to send the request; the number's format is not checked.
		if (et_phone.length() > 0) {
			// The button stays disabled until beNormal runs, which happens when the countdown
			// finishes or a request fails. This prevents overlapping code requests.
			btn_code.setEnabled(false);// 设置按钮不可点击
			ApiRequstAction.registerCode(TAG, mContext, et_phone.getText()
					.toString(), "1", "", reqSuccessListener("1"), reqErrorListener());
			// 开启计时器
			mCountDownTimer = new CountDownTimer(60 * 1000, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					// Integer division shows whole seconds left; for example, 45300 ms remaining
					// displays 45.
					btn_code.setText(getString(R.string.resend_after, millisUntilFinished / 1000));
				}
				@Override
				public void onFinish() {
					// The voice-code link is made visible only here. cancel() on a failure does
					// not call onFinish, so the link stays hidden in that case.
					tv_voice.setVisibility(View.VISIBLE);
					beNormal();
				}
			};
			mCountDownTimer.start();
		} else {
			ToastMessage.show(this, getString(R.string.enter_valid_phone_number));
		}
	}
	/**
	 * 还原初始状态
	 */
	private void beNormal() {
		String strGetCode = getString(R.string.getting_code);
		btn_code.setText(strGetCode);
		btn_code.setEnabled(true);
	}
	
	/**
	 * 注册请求服务器回调
	 */
	public Response.Listener<JSONObject> reqRegisterSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					int error = response.getInt("error");
					if (error != 0) {// 请求失败
						ResponseErrorHander.handleError(response, RegisterActivity.this, true);
					} else {// 请求成功
						JSONObject data = response.getJSONObject("data");
						// The token is kept in the field and handed to InfoApproveActivity along
						// with the phone. This screen then closes, so Back does not return to it.
						token = data.getString("token");
						Intent intent = new Intent(RegisterActivity.this, InfoApproveActivity.class);
						intent.putExtra("phone", et_phone.getText().toString());
						intent.putExtra("token", token);
						startActivity(intent);
						RegisterActivity.this.finish();
					}
				} catch (JSONException e) {
					// A malformed response is treated like a failure: the countdown stops and the
					// code button becomes usable again.
					if (mCountDownTimer != null) {
						mCountDownTimer.cancel();
						beNormal();
					}
					e.printStackTrace();
				}
			}
		};
	}
		
	/**
	 * 验证码请求服务器回调
	 */
	public Response.Listener<JSONObject> reqSuccessListener(final String sms_type) {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					dismissDilog();
					int error = response.getInt("error");
					if (error != 0) {// 请求失败
						// A rejected voice-code request also shows the second reminder text before
						// the generic error handling runs.
						if(sms_type.equals("2")){
							tv_voice_remind.setVisibility(View.VISIBLE);
							tv_voice_remind.setText(getResources().getString(R.string.voice_msg_remind_2));
						}
						ResponseErrorHander.handleError(response, RegisterActivity.this, true);
					} else {// 请求成功
						JSONObject data =response.getJSONObject("data");
						// 短信验证码由接口返回,这里进行自动填充
						if(sms_type.equals("1")){
							et_code.setText(data.getString("vcode"));
						}else{
							tv_voice_remind.setVisibility(View.VISIBLE);
							tv_voice_remind.setText(getResources().getString(R.string.voice_msg_remind_1));
						}
					}
				} catch (JSONException e) {
					if (mCountDownTimer != null) {
						mCountDownTimer.cancel();
						beNormal();
					}
					e.printStackTrace();
				}
			}
		};
	}
	
	/**
	 *  请求服务器返回错误回调
	 */
	public Response.ErrorListener reqErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissDilog();
				// The timer is null if the failed request was a voice code sent before any SMS
				// request.
				if (mCountDownTimer != null) {
					mCountDownTimer.cancel();
					beNormal();
				}
				ToastMessage.show(RegisterActivity.this, getString(R.string.erro_network));
			}
		};
	}
	
	private SpannableStringBuilder addClickablePart(String str) {
		SpannableStringBuilder ssb = new SpannableStringBuilder(str);
	    // The span bounds come from indexOf of this phrase, so the tv_voice label text must
	    // contain it.
	    final String txt = getString(R.string.voice_verification_code);
	    ColorClickableSpan span = new ColorClickableSpan(getResources().getColor(R.color.blue_dark)) {
	        @Override
	        public void onClick(View widget) {
	        	KMDialog.normalDialog_2(mContext, getString(R.string.prompt), 
	        			getString(R.string.use_voice_verification_code), 
	        			getString(R.string.cancel), getString(R.string.confirm),new AlertDialogCallback<String>() {
						@Override
						public void alertDialogCallback(String ret) {
							// Any earlier progress dialog is closed before a new one is stored in
							// mDialog, so only one is tracked at a time.
							dismissDilog();
							mDialog = CustomProgress.show(RegisterActivity.this, getString(R.string.please_wait), false, null);
							tv_voice_remind.setVisibility(View.GONE);
							ApiRequstAction.registerCode(TAG, mContext, et_phone.getText().toString(), 
									"2","", reqSuccessListener("2"), reqErrorListener());
						}
					}); 
	            widget.invalidate();
	            widget.setFocusable(false);
	        }
	    };
	    ssb.setSpan(span, str.indexOf(txt), str.indexOf(txt) + txt.length(), 0);
	    return ssb;
	}
	private void dismissDilog() {
		if(mDialog != null && mDialog.isShowing()){
			mDialog.dismiss();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the timer keeps onTick and onFinish from touching the views after the activity
		// is gone.
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
		VolleyRequestUtil.cancelRequest(TAG);
	}
	
	public class ColorClickableSpan extends ClickableSpan {
	    /**
	     * -1 means no colour was given; in that case updateDrawState keeps the paint's existing
	     * colour.
	     */
	    private int color = -1;
	    public ColorClickableSpan(int viewColor) {
	        this.color = viewColor;
	    }
	    @Override
	    public void updateDrawState(TextPaint ds) {
	        // The underline is always removed, so the link shows as coloured text only.
	        ds.setUnderlineText(false);
	        if(color != -1){
	            ds.setColor(color);
	        }
	    }
	    @Override
	    public void onClick(View widget) {
	    }
	}
}
