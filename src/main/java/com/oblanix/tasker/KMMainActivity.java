/*
 * Home activity that, on every resume, reports the screen to analytics, sends the push token to
 * the app server while that has not yet succeeded, and runs a series of one-time environment
 * checks. The push-registered flag is cleared in onCreate and set only by
 * registerPushSuccessListener, so sending is retried on each resume until the server answers with
 * error "0". An order id from a response handled by reqSuccessListener is fetched by
 * updateOrderInfo. orderInfoSuccessListener stores the parsed order, and change2Order then opens
 * OrderWorkingActivity with it. Requests carry TAG so onDestroy can cancel them.
 */
package com.oblanix.tasker;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.alibaba.mobileim.login.YWLoginState;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.messaging.BBTMessagingManager;
import com.oblanix.tasker.aliim.LoginHelper;
import com.oblanix.tasker.common.ResponseErrorHander;
import com.oblanix.tasker.common.SysUtils;
import com.oblanix.tasker.common.ToastMessage;
import com.oblanix.tasker.network.ApiRequstAction;
import com.oblanix.tasker.network.Entity.TaskerOrderInfo;
import com.oblanix.tasker.network.Entity.TaskerUpdateState;
import com.oblanix.tasker.network.VolleyRequestUtil;
import com.oblanix.tasker.service.AlarmService;
import com.oblanix.tasker.ui.activity.OrderWorkingActivity;
import com.oblanix.tasker.ui.activity.ServiceCheckingActivity;
import com.oblanix.tasker.ui.base.HomeActivity;
import com.oblanix.tasker.ui.fragment.OrderDetailsFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class KMMainActivity extends HomeActivity{

    private static final String TAG = "KMMainActivity";
	/**
	 * Bit set of the checks already run in this activity instance, built from the CHECKED_ values
	 * 1, 2, 4 and 8; after all four checks have run it holds 15.
	 */
	private int mCheckFlag;
	private int CHECKED_IM_AVAILABLE = 1;
	private int CHECKED_PUSH_AVAILABLE = 2;
	private int CHECKED_GPS_OPENED = 4;
    private int CHECKED_LOCATION_PERMISSION = 8;
    /**
     * Set to this in onCreate and used as the context for analytics and requests.
     */
    private Context mContext;
    private Dialog mLoadingDialog;

	AlarmService mService;
	boolean mBound = false;
	private String Tag = "KMMainActivity";
	private ProgressDialog mProgress;
	/**
	 * Last order parsed by orderInfoSuccessListener; goOrderInfoActivity reads it through
	 * getTaskerOrderInfo.
	 */
	private TaskerOrderInfo mTaskerOrderInfo;

    /**
     * Last state parsed by reqSuccessListener; its order id drives updateOrderInfo.
     */
    private TaskerUpdateState mTaskerAccepte;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setup activity
        mContext = this;
        Log.d("KM", "main process:" + android.os.Process.myPid() + " thread:" + android.os.Process.myTid());
        KMApplication application = (KMApplication)getApplicationContext();
        // Clearing the flag makes registerPushService send the token again after each creation of
        // this activity.
        application.setPushRegister(false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls return it instead of the one the activity
        // was created with.
        setIntent(intent);
    }

	@Override
	protected void onStart() {
		super.onStart();
	}

    @Override
    protected void onResume() {
        super.onResume();
        KMApplication application = (KMApplication)getApplication();
        application.getAnalyticsHandler().onResume(mContext, "KMMainActivity");
        // Runs on every resume: registerPushService returns early once registered or when no token
        // exists, and checkService skips checks already done.
        registerPushService();
        checkService();
    }

    @Override
    protected void onPause() {
        super.onPause();
        KMApplication.getInstance().getAnalyticsHandler().onPause(mContext, "KMMainActivity");
    }

	@Override
	protected void onStop() {
        super.onStop();
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
    void registerPushService(){
        boolean pushRegistered = ((KMApplication)getApplicationContext()).getPushRegister();
        String pushToken = KMApplication.getInstance().getPushToken();

        // getPushToken must not return null here, since length is called on it. An empty token
        // sends nothing, and a later resume tries again.
        if (pushRegistered == false && pushToken.length() > 0 )
        {
            KMApplication application = (KMApplication)getApplicationContext();
            String ver = SysUtils.getVersionName(getApplicationContext());
            String device_id = SysUtils.getDeviceId(getApplicationContext());
            String token = application.getToken();

            // The server reply goes to registerPushSuccessListener, which alone sets the
            // registered flag.
            ApiRequstAction.pushRegister(TAG, mContext, ver, device_id, pushToken, token, registerPushSuccessListener(), registerPushErrorListener());
        }
    }

    public TaskerOrderInfo getTaskerOrderInfo() {
        return mTaskerOrderInfo;
    }


    private void goOrderInfo(){

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.container, OrderDetailsFragment.newInstance());
        transaction.addToBackStack(null);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();
	}

    private void goOrderInfoActivity(){
        Intent intent = new Intent(this, OrderWorkingActivity.class);
        TaskerOrderInfo orderInfo = getTaskerOrderInfo();
        // Without an order the activity still starts, just without the orderInfo extra.
        if (orderInfo != null ){
            intent.putExtra("orderInfo", orderInfo);
        }
        startActivity(intent);
    }

	void updateOrderInfo(String order_id){
		// A null order id sends no request.
		if ( order_id != null ){
			KMApplication application = (KMApplication)getApplication();
			ApiRequstAction.orderInfo(TAG, mContext, order_id, application.getToken(),
					orderInfoSuccessListener(), orderInfoErrorListener());
		}
	}
	void change2Order(TaskerOrderInfo taskerOrderInfo){
		// A null order opens nothing, but the progress dialog is still dismissed when present.
		if ( taskerOrderInfo != null ) {
            goOrderInfoActivity();
		}

		if ( mProgress != null ) {
			mProgress.dismiss();
		}
	}

    public Response.Listener<JSONObject> reqSuccessListener(){
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Only codes of 0 or less are taken as success; a positive code leaves
                    // mTaskerAccepte as it was and fetches nothing.
                    int code = ResponseErrorHander.handleError(response,KMMainActivity.this.mContext, false);
                    if ( code <= 0 ) {
                        KMMainActivity.this.mTaskerAccepte = TaskerUpdateState.parse(response);
                        if ( KMMainActivity.this.mTaskerAccepte != null ) {
                            // The fetch answers through orderInfoSuccessListener, which continues
                            // to change2Order.
                            updateOrderInfo(mTaskerAccepte.getOrderId());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastMessage.show(KMMainActivity.this.getApplicationContext(), e.getMessage());
                }
            }
        };
    }

    public Response.ErrorListener reqErrorListener(){
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String str = error.getMessage();
                // Every network failure shows the same generic text; the VolleyError detail is not
                // shown.
                ToastMessage.show(KMMainActivity.this.getApplicationContext(), getString(R.string.erro_network));
            }
        };
    }
    public Response.Listener<JSONObject> orderInfoSuccessListener(){
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Stored before change2Order so that goOrderInfoActivity can read it through
                    // getTaskerOrderInfo.
                    KMMainActivity.this.mTaskerOrderInfo = TaskerOrderInfo.parse(response, false);
                    change2Order(KMMainActivity.this.mTaskerOrderInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastMessage.show(KMMainActivity.this.getApplicationContext(), e.getMessage());
                }
            }
        };
    }

    public Response.ErrorListener orderInfoErrorListener(){
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String str = error.getMessage();
                ToastMessage.show(KMMainActivity.this.getApplicationContext(), getString(R.string.erro_network));
            }
        };
    }

    public Response.Listener<JSONObject> registerPushSuccessListener(){
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Only the string "0" in the error field counts as success. A missing field
                    // makes getString throw JSONException, which is only printed and leaves the
                    // flag false, so the next resume sends again.
                    if ( response.getString("error").equals("0")){
                        ((KMApplication)getApplicationContext()).setPushRegister(true);
                        Log.d("register_push", "注册成功!");
                    }
                    else{
                        Log.d("register_push", "注册失败!");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };
    }

    public Response.ErrorListener registerPushErrorListener(){
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String str = error.getMessage();
                ToastMessage.show(KMMainActivity.this.getApplicationContext(), getString(R.string.erro_network));
            }
        };
    }
	
    /**
     * The checks run in order GPS, IM, push. Each sets its bit before testing, so a failing check
     * opens ServiceCheckingActivity once and is not repeated on later resumes of this instance.
     * The return after a failure leaves the later checks for the next resume.
     */
    private void checkService(){
        boolean avilable = false;
        // The same intent serves every check; the check_err extra names the one that failed.
        Intent intent = new Intent(this, ServiceCheckingActivity.class);
        if ((mCheckFlag & CHECKED_GPS_OPENED) == 0) {
            mCheckFlag |= CHECKED_GPS_OPENED;
            boolean enbleGPS = SysUtils.checkGpsEnble(this);
            if (!enbleGPS){
                intent.putExtra("check_err", "gps");
                startActivity(intent);
                return;
            }
        }
        if ( (mCheckFlag & CHECKED_IM_AVAILABLE) == 0) {
            mCheckFlag |= CHECKED_IM_AVAILABLE;
            YWLoginState mLoginState;
            if ( LoginHelper.getInstance().getIMKit() != null ){
                mLoginState = LoginHelper.getInstance().getIMKit().getIMCore().getLoginState();
            }
            else{
                // Without an IM kit the state counts as disconnected, so the IM check fails.
                mLoginState =  YWLoginState.disconnect;
            }

            // Only fail and disconnect count as unavailable; any other login state passes.
            if (mLoginState == YWLoginState.fail || mLoginState == YWLoginState.disconnect) {
                intent.putExtra("check_err", "im");
                startActivity(intent);
                return;
            }
        }

        if ((mCheckFlag & CHECKED_PUSH_AVAILABLE) == 0) {
            mCheckFlag |= CHECKED_PUSH_AVAILABLE;
            int push_status = BBTMessagingManager.getManager().getPushStatus(this.getApplicationContext());
            // Only status 1 counts as running; any other value fails the push check.
            if (push_status == 1){
                avilable = true;
            }
            if (avilable == false){
                intent.putExtra("check_err", "push");
                startActivity(intent);
                return;
            }
        }

        if ( (mCheckFlag & CHECKED_LOCATION_PERMISSION) == 0) {
            mCheckFlag |= CHECKED_LOCATION_PERMISSION;
        }
    }
    private int mAppointmentOrderCount ;
    private int mWorkingOrderCount;

    /**
     * The appointment flag is set only when the count is above 0; a later count of 0 does not
     * clear it.
     */
    public void setCurOrderCount(int workingCount, int appointmentCount) {
        mAppointmentOrderCount = appointmentCount;
        mWorkingOrderCount = workingCount;
        if ( mAppointmentOrderCount > 0 ){
            KMApplication.getInstance().setHasAppointmentOrder(true);
        }
    }

    public int getCurAppointmentOrderCount() {
        return mAppointmentOrderCount;
    }

    public int getCurWorkingOrderCount() {
        return mWorkingOrderCount;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending requests tagged TAG so that their listeners do not run after the
        // activity is destroyed.
        VolleyRequestUtil.cancelRequest(TAG);
    }
}
