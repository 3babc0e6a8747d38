/*
 * Runs the login screen, where the user signs in with a phone number and a code sent by SMS or
 * voice call. If the application already holds a token and a monitoring status of 1, the form is
 * skipped and the screen only fetches the work state. onClick routes each view by its Integer tag.
 * login() sends the request, and loginFlag blocks a second send while one is in flight. The
 * success listener branches on the returned monitoring status, and the status-1 path stores
 * credentials, starts the IM login and calls entryReady, which ends in startMainActivity. The
 * fields loginFlag, mCountDownTimer and mLoadingDialog are shared by all the callbacks, and the
 * error paths reset them.
 */
package com.oblanix.tasker.ui.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.login.YWLoginState;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.bbtconfig.BBTVersion;
import com.oblanix.messaging.BBTMessagingManager;
import com.oblanix.tasker.KMApplication;
import com.oblanix.tasker.KMMainActivity;
import com.oblanix.tasker.R;
import com.oblanix.tasker.aliim.LoginCallbacks;
import com.oblanix.tasker.aliim.LoginHelper;
import com.oblanix.tasker.aliim.UserProfileHelper;
import com.oblanix.tasker.common.KMLog;
import com.oblanix.tasker.common.ResponseErrorHander;
import com.oblanix.tasker.common.SysUtils;
import com.oblanix.tasker.common.ToastMessage;
import com.oblanix.tasker.network.ApiRequstAction;
import com.oblanix.tasker.network.Entity.TaskerLogin;
import com.oblanix.tasker.network.VolleyRequestUtil;
import com.oblanix.tasker.ui.dialog.CustomProgress;
import com.oblanix.tasker.ui.dialog.KMDialog;
import com.oblanix.tasker.ui.interf.AlertDialogCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: login
 */
public class LoginActivity extends Activity implements View.OnClickListener {
    /**
     * Passed as the request tag to each ApiRequstAction call in this class, so onDestroy can
     * cancel all of them at once with VolleyRequestUtil.cancelRequest(TAG).
     */
    private static final String TAG = "LoginActivity";


    /**
     * Tags set on the three clickable views and read back in onClick's switch, so the three values
     * must stay distinct from one another.
     */
    private final int TAG_BUTTON_LOGIN = 1;
    private final int TAG_BUTTON_SEND_VCODE_REQUEST = 2;
    private final int TAG_BUTTON_REGISTER = 3;

    /**
     * Set only while the 60-second resend countdown runs. onFinish, the error paths and onDestroy
     * cancel it and set it to null, and the error listeners test it for null to decide whether the
     * send button needs restoring.
     */
    private CountDownTimer mCountDownTimer;

    private Button mBtnLogin;
    private Button mBtnGettingIdentCode;
    private EditText mPhoneNum;
    private EditText mVcode;
    private TextView iv_login_title;
    private TextView tv_voice, tv_voice_remind;
    /**
     * Title label built in onCreate from the app's version name, with a "Dev V" or "V" prefix.
     */
    private String version = "";
    /**
     * Stays true unless onCreate takes the stored-token shortcut.
     */
    private boolean FIRST_ENTRY; //是否直接进入KMMainActivity
    private Application app;

    /**
     * States of loginFlag. TAG_LOGIN_ING blocks login() while a request is in flight, each failure
     * path sets it back to TAG_LOGIN_BEFORE, and a successful response sets TAG_LOGIN_AFTER.
     */
    private final int TAG_LOGIN_ING = 1;
    private final int TAG_LOGIN_BEFORE = 2;
    private final int TAG_LOGIN_AFTER = 3;
    private int loginFlag;

    private Context mContext;

    /**
     * Single slot for whichever progress dialog is showing. Each new show overwrites it, so
     * callers dismiss the old dialog first where one may still be up.
     */
    private Dialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assigned first, because the shortcut below and every listener use mContext.
        mContext = this;
        ((KMApplication) getApplicationContext()).startLocation();

        // Starts in the state that lets login() send a request.
        loginFlag = TAG_LOGIN_BEFORE;


        app = getApplication();
        FIRST_ENTRY = true;
        // Shortcut: a non-empty token plus a stored monitoring status of 1 means an earlier login
        // already succeeded. entryReady then runs, and the return skips setContentView, so every
        // view field stays null on this path. Only the work-state listeners run afterwards, and
        // they touch no views.
        if (app instanceof KMApplication) {
            String token = ((KMApplication) app).getToken();
            int monStatuse = ((KMApplication) app).getMonStatuse();
            if (token != null && token.length() > 0 && monStatuse == 1) {//略过登陆直接进入执行界面
                FIRST_ENTRY = false;
                entryReady();
                return;
            }
        }
        setContentView(R.layout.login_main);
        version = SysUtils.getVersionName(this);
        // For example, a version name of 2.3 gives "Dev V2.3" in a non-release build and "V2.3" in
        // a release build.
        if (!BBTVersion.isReleaseVersion()) {
            version = "Dev V" + version;
        } else {
            version = "V" + version;
        }
        mBtnGettingIdentCode = (Button) findViewById(R.id.btn_send_identifying_code);
        // onClick reads this tag to pick the send-code branch.
        mBtnGettingIdentCode.setTag(TAG_BUTTON_SEND_VCODE_REQUEST);
        mBtnGettingIdentCode.setOnClickListener(this);

        TextView register = (TextView) findViewById(R.id.btn_register);
        register.setMovementMethod(LinkMovementMethod.getInstance());
        register.setTag(TAG_BUTTON_REGISTER);
        register.setOnClickListener(this);

        mBtnLogin = (Button) findViewById(R.id.btn_login);
        mBtnLogin.setTag(TAG_BUTTON_LOGIN);
        mBtnLogin.setOnClickListener(this);
        mPhoneNum = (EditText) findViewById(R.id.tv_num);
        mVcode = (EditText) findViewById(R.id.tv_identifying_code);
        iv_login_title = (TextView) findViewById(R.id.iv_login_title);
        iv_login_title.setText(version);
        // Stops the messaging service while the login form is shown. Tapping login starts it
        // again.
        BBTMessagingManager.getManager().stopService(getApplicationContext());
        tv_voice = (TextView) findViewById(R.id.tv_voice);
        tv_voice.setMovementMethod(LinkMovementMethod.getInstance());
        // Replaces the label text with a spannable copy in which the voice-code prompt is
        // clickable.
        tv_voice.setText(addClickablePart(tv_voice.getText().toString()), TextView.BufferType.SPANNABLE);
        tv_voice_remind = (TextView) findViewById(R.id.tv_voice_remind);
    }

    /**
     * Makes the first occurrence of the use_voice_verification_code string inside str clickable
     * and draws it in blue_dark. str must contain that string: otherwise indexOf returns -1 and
     * setSpan receives a negative start.
     */
    private SpannableString addClickablePart(String str) {
        SpannableString ss = new SpannableString(str);
        String txt = getString(R.string.use_voice_verification_code);
        ColorClickableSpan span = new ColorClickableSpan(getResources().getColor(R.color.blue_dark)) {

            @Override
            public void onClick(View widget) {
                // Asks the user to confirm before calling. The AlertDialogCallback passed here
                // runs callVcode.
                KMDialog.normalDialog_2(mContext, getString(R.string.prompt), getString(R.string.use_voice_verification_code),
                        getString(R.string.cancel), getString(R.string.confirm), new AlertDialogCallback<String>() {
                            @Override
                            public void alertDialogCallback(String object) {
                                callVcode();
                            }
                        });
                // Redraws the label after the click and removes its focusability.
                widget.invalidate();
                widget.setFocusable(false);
            }
        };
        ss.setSpan(span, str.indexOf(txt), str.indexOf(txt) + txt.length(), 0);
        return ss;
    }

    /**
     * Requests a voice-call code (type "2", country code "86") for the typed number. Any dialog
     * still up is dismissed first, because the new one overwrites the single mLoadingDialog slot.
     * The previous voice reminder is hidden, and the shared reqErrorListener handles network
     * failures.
     */
    public void callVcode() {
        dismissLoadingDialog();
        mLoadingDialog = CustomProgress.show(mContext, getString(R.string.in_the_request), false, null);
        tv_voice_remind.setVisibility(View.GONE);
        ApiRequstAction.loginVcode(TAG, mContext, mPhoneNum.getText().toString(), "2", "86", reqVcodeSuccessListener("2"), reqErrorListener());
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
    public void onClick(final View v) {
        // Every view routed here must carry an Integer tag, or this unboxing fails.
        int tag = (Integer) v.getTag();
        switch (tag) {
            case TAG_BUTTON_LOGIN:
                final KMApplication applicationContext = (KMApplication) getApplicationContext();
                // Input is checked only for emptiness. The number's format and the code's length
                // are left to the server.
                if (mPhoneNum.length() == 0) {
                    ToastMessage.show(this, getString(R.string.phone_number_can_not_be_empty));
                } else if (mVcode.length() == 0) {
                    ToastMessage.show(this, getString(R.string.verification_code_must_be_filled));
                } else {
                    // The push flag and the messaging service are set even when login() returns
                    // without sending because a request is already in flight.
                    login();

                    ((KMApplication) getApplicationContext()).setPushRegister(false);
                    BBTMessagingManager.getManager().startService(getApplicationContext(), null);
                }
                break;
            case TAG_BUTTON_SEND_VCODE_REQUEST:
                // Shrinks the text so the longer countdown label fits the button. onFinish and the
                // error paths restore text_size_small.
                mBtnGettingIdentCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_xsmall));
                // Disabled for the resend window. It is enabled again by onFinish, or by any error
                // path that finds mCountDownTimer non-null.
                mBtnGettingIdentCode.setEnabled(false);
                // Type "1" requests an SMS code.
                ApiRequstAction.loginVcode(TAG, mContext, mPhoneNum.getText().toString(), "1", "86", reqVcodeSuccessListener("1"), reqErrorListener());
                // Counts down 60 seconds in 1-second ticks. For example, 45300 ms left gives 45300
                // / 1000 = 45, so the label reads sended(45) in the localized text.
                mCountDownTimer = new CountDownTimer(60 * 1000, 1000) {
                    String strSend = mContext.getString(R.string.sended);

                    @Override
                    public void onTick(long millisUntilFinished) {
                        mBtnGettingIdentCode.setText(strSend + "(" + millisUntilFinished / 1000 + ")");
                    }

                    @Override
                    public void onFinish() {
                        String strGetCode = mContext.getString(R.string.getting_code);
                        mBtnGettingIdentCode.setText(strGetCode);
                        mBtnGettingIdentCode.setEnabled(true);
                        mBtnGettingIdentCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_small));
                        // The voice-code option is shown once the resend wait ends.
                        tv_voice.setVisibility(View.VISIBLE);
                        // Set to null so the error listeners no longer try to cancel or restore a
                        // countdown that has already ended.
                        mCountDownTimer = null;
                    }
                };
                mCountDownTimer.start();

                break;
            case TAG_BUTTON_REGISTER:
                Intent intent = new Intent(this, RegisterActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }


    /**
     * Sends the login request unless one is already in flight. The guard drops repeated taps until
     * a callback resets loginFlag.
     */
    private void login() {
        if (mContext != null && loginFlag != TAG_LOGIN_ING) {
            KMLog.d("logging ....");
            mLoadingDialog = CustomProgress.show(mContext, getString(R.string.logging_in), false, null);


            // The device IP and the location fields read from the application are sent along with
            // the phone number and code.
            String ip = SysUtils.getIPAddress(true);
            String longi = ((KMApplication) getApplicationContext()).getLocationLon();
            String lati = ((KMApplication) getApplicationContext()).getLocationLat();
            ApiRequstAction.login(TAG, mContext,
                    mPhoneNum.getText().toString(),
                    mVcode.getText().toString(),
                    ip,
                    longi,
                    lati,
                    reqSuccessListener(), reqErrorListener());
            // Set after enqueueing the request. Volley delivers its response later on the main
            // thread, so no listener can run before this assignment.
            loginFlag = TAG_LOGIN_ING;

        }
    }

    /**
     * Marks the application as logged in and opens the main screen. finish() removes this screen
     * so Back does not return to it.
     */
    void startMainActivity() {
        ((KMApplication) mContext.getApplicationContext()).setLoginStatus(true);
        Intent jump = new Intent(this, KMMainActivity.class);
        startActivity(jump);
        finish();
    }

    /**
     * 登录成功回调
     *
     * @return
     */
    public Response.Listener<JSONObject> reqSuccessListener() {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                KMLog.d("Login response received");
                try {
                    dismissLoadingDialog();
                    // error == 0 means success. A missing key throws JSONException and takes the
                    // catch path.
                    int error = response.getInt("error");
                    if (error == 0) {
                        // Ends the in-flight state. Because the value is not TAG_LOGIN_ING,
                        // login() would accept another attempt.
                        loginFlag = TAG_LOGIN_AFTER;
                        TaskerLogin loginInfo = TaskerLogin.parse(response);
                        String expire = loginInfo.getExpire();
                        String taskerId = loginInfo.getTaskerId();
                        String token = loginInfo.getToken();
                        int mon_status = loginInfo.getMonStatus();
                        String detail = loginInfo.getMonStatusDesc();
                        String im_id = loginInfo.getImID();
                        String im_pw = loginInfo.getImPassword();
                        ((KMApplication) getApplicationContext()).setMonStatus(mon_status);//存下状态码
                        KMLog.i("mon_status+" + mon_status);
                        // Statuses 0, 2 and 3, and status 1 with training, open InfoStatueActivity
                        // with token, tag and detail. Status 9 opens InfoApproveActivity with the
                        // phone number. Any other value only leaves the dialog dismissed. None of
                        // these branches finishes this activity.
                        switch (mon_status) {
                            case 0:
                                Intent goto_infoActivity = new Intent(LoginActivity.this, InfoStatueActivity.class);
                                goto_infoActivity.putExtra("token", token);
                                goto_infoActivity.putExtra("tag", mon_status);
                                goto_infoActivity.putExtra("detail", detail);
                                LoginActivity.this.startActivity(goto_infoActivity);

                                break;
                            case 1://直接进入主界面
                                if(loginInfo.isTraining()){
                                    Intent goto_trainingActivity = new Intent(LoginActivity.this, InfoStatueActivity.class);
                                    goto_trainingActivity.putExtra("token", token);
                                    goto_trainingActivity.putExtra("tag", mon_status);
                                    goto_trainingActivity.putExtra("detail", detail);
                                    LoginActivity.this.startActivity(goto_trainingActivity);
                                    break;
                                }
                                ((KMApplication) getApplicationContext()).setToken(token);
                                ((KMApplication) getApplicationContext()).setTokenExpire(expire);
                                ((KMApplication) getApplicationContext()).setUserID(mPhoneNum.getText().toString());
                                ((KMApplication) getApplicationContext()).setImAuth(im_id, im_pw);
                                // A null callback means an IM login failure is only logged here.
                                loginIM(null);
                                // Goes on to the work-state request without waiting for the IM
                                // login to finish.
                                entryReady();//登录成功直连主界面
                                break;
                            case 2:
                                Intent goto_infoActivity2 = new Intent(LoginActivity.this, InfoStatueActivity.class);
                                goto_infoActivity2.putExtra("token", token);
                                goto_infoActivity2.putExtra("tag", mon_status);
                                goto_infoActivity2.putExtra("detail", detail);
                                LoginActivity.this.startActivity(goto_infoActivity2);
                                break;
                            case 3:
                                Intent goto_infoActivity3 = new Intent(LoginActivity.this, InfoStatueActivity.class);
                                goto_infoActivity3.putExtra("token", token);
                                goto_infoActivity3.putExtra("tag", mon_status);
                                goto_infoActivity3.putExtra("detail", detail);
                                LoginActivity.this.startActivity(goto_infoActivity3);
                                break;
                            case 9://进入审核页面
                                Intent goto_infoActivity4 = new Intent(LoginActivity.this, InfoApproveActivity.class);
                                goto_infoActivity4.putExtra("token", token);
                                goto_infoActivity4.putExtra("phone", mPhoneNum.getText().toString());
                                LoginActivity.this.startActivity(goto_infoActivity4);
                                break;

                            default:


                                break;
                        }

                    } else {
                        // Resetting the flag lets the user retry. ResponseErrorHander shows the
                        // server's error.
                        loginFlag = TAG_LOGIN_BEFORE;
                        ResponseErrorHander.handleError(response, LoginActivity.this, true);
                    }
                } catch (JSONException e) {
                    KMLog.e("Login json:" + e.getMessage());
                    // A malformed response also re-enables login. The dialog was already dismissed
                    // by the first step of the try block.
                    loginFlag = TAG_LOGIN_BEFORE;
                    ToastMessage.show(getApplicationContext(), "异常:" + response.toString());
                }
            }
        };
        return listener;
    }

    /**
     * 请求失败回调
     *
     * @return
     */
    public Response.ErrorListener reqErrorListener() {
        // Shared by the login request and both code requests. It dismisses the dialog, shows a
        // network error toast, re-enables login, and if a countdown is running, cancels it and
        // restores the send button.
        Response.ErrorListener listener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoadingDialog();
                String error_ = error.getMessage();
                ToastMessage.show(getApplicationContext(), getString(R.string.erro_network));
                dismissLoadingDialog();
                loginFlag = TAG_LOGIN_BEFORE;
                // Restores the button exactly as onFinish does, minus showing the voice option.
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                    String strGetCode = mContext.getString(R.string.getting_code);
                    mBtnGettingIdentCode.setText(strGetCode);
                    mBtnGettingIdentCode.setEnabled(true);
                    mBtnGettingIdentCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_small));
                    mCountDownTimer = null;
                }
            }
        };
        return listener;
    }

    /**
     * sms_type is "1" for an SMS code or "2" for a voice call, and it decides which reminder or
     * autofill applies.
     */
    public Response.Listener<JSONObject> reqVcodeSuccessListener(final String sms_type) {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    dismissLoadingDialog();
                    long error = response.getLong("error");
                    if (error == 0) {
                        Log.d("vcode", "vcode request succeeded");
                        if (response.has("data")) {
                            JSONObject jo = response.getJSONObject("data");
                            // When an SMS request returns a code in data, the code is written
                            // straight into the input field.
                            if (sms_type.equals("1") && jo.has("vcode")) {
                                if (mVcode != null) {
                                    mVcode.setText(String.valueOf(jo.getLong("vcode")));
                                }
                            } else {
                                // Reached for voice requests, or for SMS responses without a
                                // vcode. If the response has no data object, nothing is shown.
                                tv_voice_remind.setVisibility(View.VISIBLE);
                                tv_voice_remind.setText(getResources().getString(R.string.voice_msg_remind_1));
                            }
                        }
                    } else {
                        // On a server-side failure, a voice request shows the second reminder. In
                        // either case the countdown is stopped and the button restored so the user
                        // can ask again at once.
                        if (sms_type.equals("2")) {
                            tv_voice_remind.setVisibility(View.VISIBLE);
                            tv_voice_remind.setText(getResources().getString(R.string.voice_msg_remind_2));
                        }
                        if (mCountDownTimer != null) {
                            mCountDownTimer.cancel();
                            String strGetCode = mContext.getString(R.string.getting_code);
                            mBtnGettingIdentCode.setText(strGetCode);
                            mBtnGettingIdentCode.setEnabled(true);
                            mBtnGettingIdentCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_small));
                            mCountDownTimer = null;
                        }
                        // If err_msg is missing, getString throws and the catch below handles it.
                        ToastMessage.show(getApplicationContext(), response.getString("err_msg"));
                    }
                } catch (JSONException e) {
                    // A parse failure also restores the send button and then shows the raw
                    // response in a toast.
                    KMLog.e("Vcode json:" + e.getMessage());
                    if (mCountDownTimer != null) {
                        mCountDownTimer.cancel();
                        mBtnGettingIdentCode.setText(mContext.getString(R.string.getting_code));
                        mBtnGettingIdentCode.setEnabled(true);
                        mBtnGettingIdentCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_small));
                        mCountDownTimer = null;
                    }
                    ToastMessage.show(getApplicationContext(), "异常:" + response.toString());
                }
            }
        };
        return listener;
    }

    /**
     * Shows only a network error toast. It leaves the dialog, loginFlag and the countdown
     * untouched.
     */
    public Response.ErrorListener reqVcodeErrorListener() {
        Response.ErrorListener listener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String error_ = error.getMessage();
                ToastMessage.show(getApplicationContext(), getString(R.string.erro_network));
            }
        };
        return listener;
    }


    /**
     * Null-tolerant. The field is cleared only when the dialog was still showing, so an
     * already-closed dialog stays referenced until the next show overwrites it.
     * IllegalArgumentException, as thrown when the dialog's window is no longer attached, is
     * logged instead of propagated.
     */
    public void dismissLoadingDialog() {
        try {
            if (mLoadingDialog != null) {
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                    mLoadingDialog = null;
                }
            }
        } catch (IllegalArgumentException e) {
            KMLog.e(e.toString());
        }
    }


    /**
     * Shows a status dialog and requests the work state with the stored token. Both the success
     * listener and the error listener below go on to startMainActivity.
     */
    public void entryReady() {
        mLoadingDialog = CustomProgress.show(mContext, getString(R.string.the_job_status), false, null);
        KMApplication app = (KMApplication) getApplication();
        ApiRequstAction.taskerWorkState(TAG, mContext, app.getToken(), reqStateSuccessListener(), reqStateErrorListener());
    }

    /**
     * 请求人员状态成功回调
     *
     * @return
     */
    public Response.Listener<JSONObject> reqStateSuccessListener() {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dismissLoadingDialog();
                try {
                    if (mContext != null) {
                        int error = response.getInt("error");
                        if (error == 0) {
                            // A state of 1 marks the user online, and any other value marks them
                            // offline. A missing data object or state field throws and falls to
                            // the catch.
                            int state = response.getJSONObject("data").getInt("state");
                            if (state == 1) {
                                ((KMApplication) mContext.getApplicationContext()).setOnlineStatus(true);
                            } else {
                                ((KMApplication) mContext.getApplicationContext()).setOnlineStatus(false);
                            }
                        }
                        // Runs even when error is non-zero. In that case the online status is left
                        // as it was.
                        startMainActivity();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    startMainActivity();
                }
            }
        };
        return listener;
    }

    /**
     * 请求人员状态失败回调
     *
     * @return
     */
    public Response.ErrorListener reqStateErrorListener() {
        Response.ErrorListener listener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure still enters the main screen, with the online status
                // unchanged.
                dismissLoadingDialog();
                startMainActivity();
            }
        };
        return listener;
    }


    //登陆IM
    private void loginIM(LoginCallbacks mSuccessCallback) {
        if (TextUtils.isEmpty(KMApplication.getInstance().getImLoginId())) {
            ToastMessage.show(this, getString(R.string.im_login_fail));
            return;
        }
        LoginHelper.getInstance().login(mSuccessCallback, KMApplication.getInstance().getImLoginId(), KMApplication.getInstance().getImLoginPw(), new IWxCallback() {
            @Override
            public void onSuccess(Object... arg0) {
                //设置获取用户资料的callback，用于OpenIMKit显示用户头像以及昵称
                UserProfileHelper.initProfileCallback();
                //设置登录为最新状态
                LoginHelper.getInstance().setAutoLoginState(YWLoginState.success);
                KMLog.d("im 登录成功");
            }

            @Override
            public void onProgress(int arg0) {

            }

            @Override
            public void onError(int arg0, String desc) {
                KMLog.e("im login error:" + desc);
                // The callback is optional. The status-1 login path passes null.
                if (mSuccessCallback != null) {
                    mSuccessCallback.error(getString(R.string.im_login_fail));
                }
            }
        });
    }

    //登陆IM
    public static void loginIM(final Context context, LoginCallbacks mSuccessCallback, final String imId) {
        if (TextUtils.isEmpty(KMApplication.getInstance().getImLoginId())) {
            ToastMessage.show(context, context.getString(R.string.im_login_fail));
            return;
        }
        final Dialog dialog = CustomProgress.show(context, context.getString(R.string.loading), false, null);
        LoginHelper.getInstance().login(mSuccessCallback, KMApplication.getInstance().getImLoginId(), KMApplication.getInstance().getImLoginPw(), new IWxCallback() {
            @Override
            public void onSuccess(Object... arg0) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                //设置获取用户资料的callback，用于OpenIMKit显示用户头像以及昵称
                UserProfileHelper.initProfileCallback();
                //设置登录为最新状态
                LoginHelper.getInstance().setAutoLoginState(YWLoginState.success);
                KMLog.d("im 登录成功");
                if (!TextUtils.isEmpty(imId)) {
                    // The chat intent comes from the IM kit held by LoginHelper, for the given IM
                    // id.
                    Intent intent = LoginHelper.getInstance().getIMKit().getChattingActivityIntent(imId);
                    context.startActivity(intent);
                }
            }

            @Override
            public void onProgress(int arg0) {

            }

            @Override
            public void onError(int arg0, String desc) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                KMLog.e("im login error:" + desc);
                if (mSuccessCallback != null) {
                    // The failure text is read from the application instance, not from the passed
                    // context.
                    mSuccessCallback.error(KMApplication.getInstance().getString(R.string.im_login_fail));
                }
            }
        });
    }


    /**
     * Cancelling the countdown stops later ticks from touching this screen's views. Cancelling
     * every TAG request keeps the listeners above from firing after destroy.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        VolleyRequestUtil.cancelRequest(TAG);
    }

    /**
     * Draws the span in a given color with no underline. -1 means the paint's own color is kept,
     * so an ARGB value of -1 (opaque white, 0xFFFFFFFF) is treated the same way.
     */
    public class ColorClickableSpan extends ClickableSpan {
        private int color = -1;

        public ColorClickableSpan(int c) {
            color = c;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
            if (color != -1) {
                ds.setColor(color);
            }
        }

        /**
         * Empty by default. The anonymous subclass in addClickablePart supplies the real click
         * action.
         */
        @Override
        public void onClick(View widget) {
        }
    };
}
