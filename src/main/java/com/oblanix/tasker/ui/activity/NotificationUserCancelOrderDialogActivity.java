/*
 * Shows a push notification's text in a two-button dialog and reports the tasker's choice for an
 * order group to the server. Both buttons go through mHandler, which dismisses the dialog, shows a
 * progress dialog and calls taskerRejectCancelMerchantOrder with "1" for the agreement button or
 * "2" for the disagreement button. Any server reply opens MergeOrderActivity for the same order
 * group and finishes this activity. A network error shows a toast and only finishes. Requests
 * carry TAG so onDestroy can cancel them.
 */
package com.oblanix.tasker.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.tasker.KMApplication;
import com.oblanix.tasker.R;
import com.oblanix.tasker.common.ResponseErrorHander;
import com.oblanix.tasker.common.ToastMessage;
import com.oblanix.tasker.network.ApiRequstAction;
import com.oblanix.tasker.network.Entity.TaskerOrderInfo;
import com.oblanix.tasker.network.VolleyRequestUtil;
import com.oblanix.tasker.ui.dialog.KMDialog;
import com.oblanix.tasker.ui.interf.AlertDialogCallback2;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationUserCancelOrderDialogActivity extends Activity {

	private static final String TAG = "NotificationUserCancelO";

	private Context mContext;
	/**
	 * Read from the "order_group_id" extra, sent with the request and passed on to
	 * MergeOrderActivity.
	 */
	private String mOrderGroupId;
	private String mType;
	private String mAction;
	private String mPushContent;
	private Dialog mDialog;
	private ProgressDialog mProgress;
	private CountDownTimer mCountTimer;
	private String mTitle;
	/**
	 * Finished in closeWorkActivity when set. While it is null, closeWorkActivity only starts
	 * MergeOrderActivity.
	 */
	private Activity mLastActivity;
	private TaskerOrderInfo mTaskerAccepte;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alertdialog);
		mContext = this;


		Intent startIntent = getIntent();
		mOrderGroupId = startIntent.getStringExtra("order_group_id");
		mType = startIntent.getStringExtra("type");
		mAction = startIntent.getStringExtra("action");
		mPushContent = startIntent.getStringExtra("content");

		// The disagreement label reaches CallbackCancel and the agreement label reaches CallbackOk
		// of mDialogCallback.
		mDialog = KMDialog.normalDialogWithCallback(mContext, getString(R.string.prompt),
				mPushContent, getString(R.string.disagreement),
				getString(R.string.agreement), false,
				mDialogCallback);
	}

	private void setLastActivity(Context context){
		if (context != null){
			mLastActivity = (Activity) context;
		}
	}

	AlertDialogCallback2<String> mDialogCallback = new AlertDialogCallback2<String>() {
		@Override
		public void CallbackOk() {
			// 同意
			mHandler.sendEmptyMessage(1);
		}

		@Override
		public void CallbackCancel() {
			// 不同意
			mHandler.sendEmptyMessage(2);
		}
	};

	/**
	 * Runs for every server reply. A nonzero "error" field goes to ResponseErrorHander, but the
	 * finally block still opens MergeOrderActivity and finishes, even when reading the field
	 * throws JSONException.
	 */
	Response.Listener<JSONObject> mSuccessListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			try {
				if (mProgress != null && mProgress.isShowing()) {
					mProgress.dismiss();
				}
				if (response.getInt("error") != 0) {
					ResponseErrorHander.handleError(response, mContext, true);
				}
			} catch (JSONException e) {
			} finally {
				closeWorkActivity();
				finish();
			}
		}
	};

	private void closeWorkActivity(){
		if (mLastActivity != null){
			mLastActivity.finish();
		}
		Intent intent = new Intent(mContext,MergeOrderActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 关闭位于目标activity之上的activity
		intent.putExtra("order_group_id", mOrderGroupId);
		mContext.startActivity(intent);
	}

	/**
	 * Unlike the success path, no screen is opened here; the activity only closes after the toast.
	 */
	Response.ErrorListener mErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			if (mProgress != null && mProgress.isShowing()) {
				mProgress.dismiss();
			}
			ToastMessage.show(getApplicationContext(),
					getString(R.string.erro_network));
			finish();
		}
	};

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 1 sends "1" and every other what value sends "2". The two branches differ
			// only in that value.
			if (msg.what == 1){
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				mProgress = ProgressDialog.show(mContext, "",
						getString(R.string.please_wait), true);
				// The user cannot dismiss it during the request; both listeners dismiss it.
				mProgress.setCancelable(false);
				KMApplication application = KMApplication.getInstance();
				ApiRequstAction.taskerRejectCancelMerchantOrder(TAG, mContext,mOrderGroupId, "1", application.getToken(),
						mSuccessListener, mErrorListener);
			}else{
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				mProgress = ProgressDialog.show(mContext, "",
						getString(R.string.please_wait), true);
				mProgress.setCancelable(false);
				KMApplication application = KMApplication.getInstance();
				ApiRequstAction.taskerRejectCancelMerchantOrder(TAG, mContext,mOrderGroupId, "2", application.getToken(),
						mSuccessListener, mErrorListener);
			}

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels requests tagged TAG so neither listener runs after the activity is destroyed.
		VolleyRequestUtil.cancelRequest(TAG);
		if (mDialog != null && mDialog.isShowing()){
			mDialog.dismiss();
		}
	}

}
