/*
 * Shows a pushed message in an alert that cannot be cancelled. "Check" requests the order's latest
 * data and, on success, opens OrderWorkingActivity with it and finishes; "Close" just finishes.
 * The order id, action and message come from the launching intent's "orderid", "action" and
 * "content" extras, and the action is forwarded unchanged. A progress dialog covers the request
 * and is dismissed by both listeners, and the request carries TAG so onDestroy cancels it.
 */
package com.oblanix.tasker.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.ContextThemeWrapper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.tasker.KMApplication;
import com.oblanix.tasker.R;
import com.oblanix.tasker.common.ToastMessage;
import com.oblanix.tasker.network.ApiRequstAction;
import com.oblanix.tasker.network.Entity.TaskerOrderInfo;
import com.oblanix.tasker.network.VolleyRequestUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AlertDialogActivity extends Activity {
	private String TAG = "AlertDialogActivity";
	private String mOrderId;
	private String mType;
	private String mAction;
	private String mPushContent;
	private Context mContext;
	private String mTitle;
	private ProgressDialog mProgress;
	private TaskerOrderInfo mTaskerAccepte;
	private CountDownTimer mCountTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alertdialog);

        mContext = this;

		Intent i = getIntent();
		mOrderId = i.getStringExtra("orderid");
		mType = i.getStringExtra("type");
		mAction = i.getStringExtra("action");
		mPushContent = i.getStringExtra("content");

        // Wraps the context in AppTheme so the dialog is styled with that theme.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme));
        builder.setTitle(getString(R.string.remind)).setMessage(mPushContent).setCancelable(false)
                .setPositiveButton(getString(R.string.check), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// The request starts before the alert is cancelled, and the activity stays
						// open until the response arrives.
						updateOrderInfo(mOrderId);
                        dialog.cancel();
                    }
                }).setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                finish();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

	// 更新订单信息,获取最新订单状态
	void updateOrderInfo(String order_id) {
		// With a null id nothing is requested and the activity is not finished.
		if (order_id != null) {
			mProgress = ProgressDialog.show(this, "",
					getString(R.string.please_wait), true);
			// The progress dialog cannot be cancelled, so the user waits until one of the
			// listeners dismisses it.
			mProgress.setCancelable(false);
			KMApplication mApplication = (KMApplication) getApplication();
			ApiRequstAction.orderInfo(TAG, mContext, order_id,
					mApplication.getToken(), reqOrderInfoSuccessListener(),
					reqOrderInfoErrorListener());
		}
	}

	public Response.Listener<JSONObject> reqOrderInfoSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					// The second argument to parse is passed as false.
					TaskerOrderInfo info = TaskerOrderInfo.parse(response,
							false);
					// Returning here still runs the finally block, so the progress dialog is
					// dismissed while the activity stays open.
					if (info == null) {
						return;
					}
					Intent detailIntent = new Intent(getApplicationContext(),
							OrderWorkingActivity.class);
					if (info != null) {
						if (mContext != null) {
							// 通过push广播打开订单详情
							detailIntent.putExtra("fromList", false);
							detailIntent.putExtra("action", mAction);
							detailIntent.putExtra("orderInfo", info);
							startActivity(detailIntent);
						} else {
							Log.e(TAG, "order info is null !");
						}
						// 结束Activity
						finish();
					} else {
						Log.e(TAG, "order info is null !");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e(TAG, e.getMessage());
				} finally {
					// Runs on every path, including the early return and a JSONException.
					mProgress.dismiss();
				}

			}
		};
	}

	public Response.ErrorListener reqOrderInfoErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				String errMsg = error.getMessage();
				if (mContext != null) {
					ToastMessage.show(mContext,
							getString(R.string.erro_network));
				}
				// String.valueOf turns a null message into "null" for the log call; after a
				// failure the activity stays open for another try.
				Log.e(TAG, String.valueOf(errMsg));
				mProgress.dismiss();
			}
		};
	}

	// 取消网络请求
	@Override
	protected void onDestroy() {
		super.onDestroy();
		VolleyRequestUtil.cancelRequest(TAG);
	}
}
