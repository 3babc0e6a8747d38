/*
 * Shows an incoming order push as a dialog-style screen that can only be left through its one
 * button. The content extra is split into lines for price and time, the type code picks a label, a
 * sound and vibration play, the order is stored in the per-user order cache, and the server is
 * told the push arrived. A 30-second countdown labels the accept button; pressing it sends an
 * accept request with the current location, and a good reply opens the working screen and marks
 * the order in the cache. If the countdown ends with no accept pending, the order is flagged
 * missed and reported, and that reply syncs the online status and drops the order from the cache.
 */
package com.oblanix.tasker.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.tasker.KMApplication;
import com.oblanix.tasker.R;
import com.oblanix.tasker.commclass.OrderDistribute;
import com.oblanix.tasker.commclass.OrderDistributeCache;
import com.oblanix.tasker.common.ResponseErrorHander;
import com.oblanix.tasker.common.ToastMessage;
import com.oblanix.tasker.common.sysUtils;
import com.oblanix.tasker.network.Entity.TaskerOrderInfo;
import com.oblanix.tasker.ui.dialog.CustomProgress;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接收订单dialog
 */
public class OrderNotificationActivity extends Activity {
	private String Tag = "OrderNotificationActivity";
	private ProgressDialog mProgress; // 进度条
	private CountDownTimer mCountTimer; // 定时器
	private Context mContext; // 上下文
	private String mPushContent; // 推送内容
	private String mOrderId; // 订单ID
	private String mType; // 接单类型
	private String mAction; // action
	private Button mBtnConfig;
	/**
	 * Non-null only while an accept request waits for its reply; dialogDismiss clears it, and the
	 * countdown's end reads it to decide whether to mark a miss.
	 */
	private Dialog mLoadingDialog;
	private TaskerOrderInfo mTaskerAccepte; // 已选取的tasker订单信息
	/**
	 * Set when the countdown runs out; from then on the button closes the screen instead of
	 * accepting.
	 */
	private boolean mIsMissOrder;
	/**
	 * Set by the missed-order reply when the server's online state differs from the local one, so
	 * the button warns before closing.
	 */
	private boolean mIsChangeStatus;
	private ImageView mMissIcon;
	private String mTitle;
	protected PowerManager.WakeLock mWakeLock;
	private KMApplication app;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ordernotification);
		setFinishOnTouchOutside(false);
		mIsMissOrder = false;
		mIsChangeStatus = false;
		mContext = this;
		Intent i = getIntent();
		mOrderId = i.getStringExtra("orderid");
		mType = i.getStringExtra("type");
		mAction = i.getStringExtra("action");
		mPushContent = i.getStringExtra("content");
		mMissIcon = (ImageView) findViewById(R.id.miss_icon);
		// The content extra must be present or split throws. For "A\nB\nC", A fills both price
		// fields, B then replaces the per-km text and C the time; with only "A" both show A and
		// the time view is hidden.
		String[] str = mPushContent.split("\\n");
		TextView tv = (TextView) findViewById(R.id.price_every_km);
		tv.setText(str[0]);
		tv = (TextView) findViewById(R.id.order_price);
		tv.setText(str[0]);
		TextView tv2 = (TextView) findViewById(R.id.price_every_km);
		
		if(str.length > 1)
			tv2.setText(str[1] !=null ? str[1] : "");
		
		TextView tv3 = (TextView) findViewById(R.id.total_time);
		if(str.length > 2)
			tv3.setText(str[2] !=null ? str[2] : "");
		else
			tv3.setVisibility(View.GONE);
		
		tv3 = (TextView) findViewById(R.id.order_type);
		// Integer.valueOf throws NumberFormatException for a missing or non-numeric type; codes
		// other than 1 to 4 leave the label's layout text.
		int orderType = Integer.valueOf(mType);
		if (orderType == 1) {
			tv3.setText(R.string.work_buy);
		}else if (orderType == 2) {
			tv3.setText(R.string.work_send);
		}else if (orderType == 3 || orderType == 4) {
			tv3.setText(R.string.work_express);
		}
		
		app=(KMApplication) getApplication();
		app.playSound(KMApplication.SOUNDTYPE_ONE);
		app.playVibrator(1500);
		
		// 将订单ID添加到订单缓存中
		OrderDistributeCache odc = OrderDistributeCache.getInstance(
				KMApplication.getInstance(),
				KMApplication.getInstance().getUserID());
		// Records the order in the per-user cache with the arrival time in milliseconds, and saves
		// the cache at once.
		odc.addOrder(new OrderDistribute(mOrderId, String.valueOf(System
				.currentTimeMillis())));
		odc.saveOrderHistoryLocal();

		mBtnConfig = (Button) findViewById(R.id.accept_order);
		mBtnConfig.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// stop song
				app.stopSound();
				// Before the countdown ends, a press shows the waiting dialog and sends the accept
				// request; its reply decides what happens next.
				if (!mIsMissOrder) {
					mLoadingDialog = CustomProgress.show(mContext, "等待系统确认...",
							false, null);
					app.orderAccept(mOrderId, app.getLocationLon(),
							app.getLocationLat(), app.getToken(),
							reqSuccessListener(), reqErrorListener());
				} else {
					if (mIsChangeStatus) {
						ToastMessage.show(mContext,
								"你错过了订单，系统已将你下班", 1);
					}
					((OrderNotificationActivity) mContext).finish();
				}
			}
		});

		doCountDown();
		// 通知服务器，订单派送成功
		KMApplication app = (KMApplication) getApplication();
		app.taskerPushDelivery(
				mOrderId,
				app.getToken(), reqDeliverySuccessListener(),
				reqDeliveryErrorListener());
		// A second, timed wake lock of 10 * 1000 is requested through the helper, apart from the
		// one onResume takes.
		sysUtils.acquireWakeLock(getApplicationContext(), 10 * 1000);
	}

	@Override
	protected void onResume() {
		super.onResume();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A new lock is made on each resume and released in onPause, so each acquire here has one
		// matching release.
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
				"KM");
		mWakeLock.acquire();
	}
	
	@Override
	protected void onNewIntent(Intent i) {
		super.onNewIntent(i);
		// A new push to this running instance takes the notice's place: its order is shown,
		// recorded and reported as delivered as in onCreate, and the miss flags are cleared. It
		// restores the active button look, hides the miss icon and restarts the 30-second window.
		setIntent(i);
		mOrderId = i.getStringExtra("orderid");
		// As in onCreate, a push without a content extra makes split throw.
		String[] str = i.getStringExtra("content").split("\\n");
		((TextView) findViewById(R.id.order_price)).setText(str[0]);
		((TextView) findViewById(R.id.price_every_km)).setText(str.length > 1 ? str[1] : str[0]);
		TextView time = (TextView) findViewById(R.id.total_time);
		time.setText(str.length > 2 ? str[2] : "");
		time.setVisibility(str.length > 2 ? View.VISIBLE : View.GONE);
		int orderType = Integer.valueOf(i.getStringExtra("type"));
		TextView type = (TextView) findViewById(R.id.order_type);
		if (orderType == 1) {
			type.setText(R.string.work_buy);
		} else if (orderType == 2) {
			type.setText(R.string.work_send);
		} else if (orderType == 3 || orderType == 4) {
			type.setText(R.string.work_express);
		}
		mIsMissOrder = false;
		mIsChangeStatus = false;
		OrderDistributeCache odc = OrderDistributeCache.getInstance(
				KMApplication.getInstance(),
				KMApplication.getInstance().getUserID());
		odc.addOrder(new OrderDistribute(mOrderId, String.valueOf(System
				.currentTimeMillis())));
		odc.saveOrderHistoryLocal();
		app.taskerPushDelivery(mOrderId, app.getToken(),
				reqDeliverySuccessListener(), reqDeliveryErrorListener());
		mBtnConfig.setBackgroundResource(R.drawable.com_btn_bg);
		mMissIcon.setVisibility(View.GONE);
		doCountDown();
	}

	private void doCountDown() {
		// Cancelling the old timer leaves only one countdown driving the button and the miss
		// check.
		if (mCountTimer != null)
			mCountTimer.cancel();

		mCountTimer = new CountDownTimer(30 * 1000, 1000) {
			final String strAccept = mContext.getString(R.string.accept_task);

			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division drops the remainder, so 12500 ms left shows "(12)" after the
				// accept text.
				String btn_text = strAccept + "("
						+ (millisUntilFinished / 1000) + ")";
				mBtnConfig.setText(btn_text);
			}

			@Override
			public void onFinish() {
				// While an accept request waits for its reply, the reply decides the order.
				if (mLoadingDialog != null) {
					return;
				}
				if (mContext != null) {
					mMissIcon.setVisibility(View.VISIBLE);
					mBtnConfig.setText(R.string.i_know);
					mBtnConfig.setBackgroundResource(R.drawable.com_btn_bg_4);
					// From here the button closes the screen, and the miss report below updates
					// the online state and the cache.
					mIsMissOrder = true;

					KMApplication app = (KMApplication) getApplication();
					app.taskerMissedOrder(
							mOrderId,
							app.getToken(), reqMissedSuccessListener(),
							reqMissedErrorListener());
				}
			}
		};
		mCountTimer.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Swallowing the back key leaves the button as the only way out, matching the disabled
			// touch-outside close.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		// Releases the lock taken in the matching onResume.
		mWakeLock.release();
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// stop play song
		app.stopSound();
		if (mCountTimer != null)
			mCountTimer.cancel();
	}

	private void goOrderInfoActivity(TaskerOrderInfo taskAccepte) {
		Intent intent = new Intent(this, OrderWorkingActivity.class);
		// On a null order the screen logs and stays open; only a real order opens the working
		// screen and finishes this one.
		if (taskAccepte == null) {
			Log.e(Tag, "order info is null !");
		} else {
			intent.putExtra("fromList", false);
			intent.putExtra("orderInfo", taskAccepte);
			startActivity(intent);
			finish();
		}
	}

	public Response.Listener<JSONObject> reqSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					dialogDismiss();
					// Stopping the timer here keeps it from marking the order missed after the
					// server has answered.
					if (mCountTimer != null)
						mCountTimer.cancel();

					// optInt defaults to -1, so a reply with no error code is treated as a
					// failure: it goes to the handler and the screen closes.
					if (response.optInt("error", -1) == 0) {
						mTaskerAccepte = TaskerOrderInfo.parse(response, false);
						if (mTaskerAccepte != null) {
							goOrderInfoActivity(mTaskerAccepte);
							OrderDistributeCache odc = OrderDistributeCache
									.getInstance(KMApplication.getInstance(),
											KMApplication.getInstance()
													.getUserID());
							// The entry written on arrival is deleted and a new one with a fresh
							// time and the extra "1" is added, then the cache is saved.
							odc.deleteOrder(mOrderId);
							odc.addOrder(new OrderDistribute(mOrderId, String
									.valueOf(System.currentTimeMillis()), "1"));
							odc.saveOrderHistoryLocal();
						}
					} else {
						ResponseErrorHander.handleError(response,
								getApplicationContext(), true);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastMessage.show(getApplicationContext(),
							e.getMessage());
				}
			}
		};
	}

	public Response.ErrorListener reqErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dialogDismiss();
				error.getMessage();
				ToastMessage
						.show(getApplicationContext(),
								getString(R.string.erro_network));
			}
		};
	}

	public Response.Listener<JSONObject> reqDeliverySuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// The delivery acknowledgement's reply, good or bad, changes nothing on screen.
				return;
			}
		};
	}

	public Response.ErrorListener reqDeliveryErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				return;
			}
		};
	}

	public Response.Listener<JSONObject> reqMissedSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					if (response.getInt("error") == 0) {
						JSONObject data = response.getJSONObject("data");
						int state = data.getInt("state");
						if (mContext != null) {
							KMApplication app = (KMApplication) mContext
									.getApplicationContext();
							boolean isOnline = app.getOnlineStatus();
							// A state of 0 means offline and any other value online.
							boolean remoteState = state == 0 ? false : true;
							if (isOnline != remoteState) {
								// For example, locally online but state 0 from the server sets the
								// flag, and the button's toast then says the tasker was signed
								// off.
								mIsChangeStatus = true;
							}
							app.setOnlineStatus(remoteState);
							// 更新本地历史订单缓存
							OrderDistributeCache odc = OrderDistributeCache
									.getInstance(KMApplication.getInstance(),
											KMApplication.getInstance()
													.getUserID());
							// A missed order is dropped from the cache, unlike an accepted one,
							// which is kept with the "1" marker.
							odc.deleteOrder(mOrderId);
							odc.saveOrderHistoryLocal();
						}
					} else {
						ResponseErrorHander.handleError(response, mContext,
								true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	public Response.ErrorListener reqMissedErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		};
	}

	private void dialogDismiss() {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
			// Clearing the field matters: the countdown's end treats a non-null dialog as an
			// accept still waiting for its reply.
			mLoadingDialog = null;
		}
	}
}
