/*
 * Shows a pushed delivery order to the tasker for 30 seconds and lets them accept it. When an
 * order arrives, through onCreate or onNewIntent, updateUI draws it, it is stored in the local
 * order history, reported to the server as delivered, and a countdown starts on the accept button.
 * Pressing the button while time remains sends an accept request, and the reply either opens the
 * working screen or closes this one. If the countdown ends with no request pending, the order is
 * reported missed, the server's online state is copied locally, and the button then only closes
 * the screen.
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
import com.oblanix.tasker.network.Entity.DistributeOrder;
import com.oblanix.tasker.network.Entity.TaskerOrderInfo;
import com.oblanix.tasker.ui.dialog.CustomProgress;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderNotificationActivity2 extends Activity {
	
	/**
	 * Created and acquired in each onResume and released in the matching onPause, so the screen
	 * stays dimly lit only while this screen is in front.
	 */
	protected PowerManager.WakeLock mWakeLock;
	private String Tag = "OrderNotificationActivity";
	private boolean mHasInfoFlag;
	private String mPushContent;
	private String mTitle, mAction, mType;
	private String mOrderId;
	private ProgressDialog mProgress;
	private Context mContext;
	private KMApplication app;
	private Button mBtnConfig;
	private CountDownTimer mCountTimer;
	private boolean mIsMissOrder;// 订单是否已错过
	/**
	 * Non-null only while an accept request waits for its reply; the countdown checks it to hold
	 * off the missed state, and dialogDismiss clears it.
	 */
	private Dialog mLoadingDialog;
	private TaskerOrderInfo mTaskerAccepte;
	private boolean mIsChangeStatus;// 状态是否改变
	private ImageView mMissIcon;// 错过的图片状态

	/**
	 * The order drawn by updateUI; it comes from the intent extra and may be replaced by
	 * reqOrderInfoSuccessListener. A null value draws placeholders.
	 */
	DistributeOrder mDistributeOrder;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ordernotification_1);
		setFinishOnTouchOutside(false);
		
		mIsMissOrder = false;
		mIsChangeStatus = false;
		
		mContext = this;
		Intent msgIntent = getIntent();
		mOrderId = msgIntent.getStringExtra("orderid");
		mType = msgIntent.getStringExtra("type");
		mAction = msgIntent.getStringExtra("action");
		mPushContent = msgIntent.getStringExtra("content");
		
		// The extra may be absent, in which case updateUI shows dashes and blanks.
		mDistributeOrder = (DistributeOrder) msgIntent.getSerializableExtra("distributeOrder");
		updateUI();
		
		mMissIcon = (ImageView) findViewById(R.id.miss_icon);

		app = (KMApplication) getApplication();
		app.playSound(KMApplication.SOUNDTYPE_ONE);
		app.playVibrator(1500);

		// 保存订单历史纪录
		OrderDistributeCache odc = OrderDistributeCache.getInstance(KMApplication.getInstance(), KMApplication.getInstance().getUserID());
		// Stored with the current time in milliseconds, as text.
		odc.addOrder(new OrderDistribute(mOrderId, String.valueOf(System.currentTimeMillis())));
		odc.saveOrderHistoryLocal();

		mBtnConfig = (Button) findViewById(R.id.accept_order);
		mBtnConfig.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				app.stopSound();
				// Before the countdown ends, this sends the accept request with the current
				// location and token. After it ends, the button only closes the screen, showing a
				// toast when the missed report changed the online state.
				if (!mIsMissOrder) {
					mLoadingDialog = CustomProgress.show(mContext, "等待系统确认...", false, null);
					app.orderAccept(mOrderId, app.getLocationLon(), app.getLocationLat(), app.getToken(), reqSuccessListener(), reqErrorListener());
				} else {
					if (mIsChangeStatus) {
						ToastMessage.show(mContext, "你错过了订单，系统已将你下班", 1);
					}
					((OrderNotificationActivity2) mContext).finish();
				}
			}
		});
		
		doCountDown();
		
		app = (KMApplication) getApplication();
		app.taskerPushDelivery(mOrderId, app.getToken(), reqDeliverySuccessListener(), reqDeliveryErrorListener());
		
		sysUtils.acquireWakeLock(getApplicationContext(), 10000);
	}
		
	@Override
	protected void onResume() {
		super.onResume();
		
		// 保持屏幕长亮
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "KM");
		mWakeLock.acquire();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The new push's order takes the screen's place: shown, recorded and reported as delivered
		// as in onCreate, with the miss flags cleared, so the button accepts it.
		setIntent(intent);
		mOrderId = intent.getStringExtra("orderid");
		mDistributeOrder = (DistributeOrder) intent.getSerializableExtra("distributeOrder");
		updateUI();
		mIsMissOrder = false;
		mIsChangeStatus = false;
		OrderDistributeCache odc = OrderDistributeCache.getInstance(KMApplication.getInstance(), KMApplication.getInstance().getUserID());
		odc.addOrder(new OrderDistribute(mOrderId, String.valueOf(System.currentTimeMillis())));
		odc.saveOrderHistoryLocal();
		app.taskerPushDelivery(mOrderId, app.getToken(), reqDeliverySuccessListener(), reqDeliveryErrorListener());
		
		// Undoes the missed look that an earlier countdown's onFinish may have set.
		mBtnConfig.setBackgroundResource(R.drawable.com_btn_bg);
		mMissIcon.setVisibility(View.GONE);
		doCountDown();
		
		

	}
	
	/**
	 * Cancels any running timer before starting a new one, so a repeated push never leaves two
	 * timers writing to the button or reporting a miss twice.
	 */
	private void doCountDown() {
		// 倒计时
		if (mCountTimer != null) {
			mCountTimer.cancel();
		}
		mCountTimer = new CountDownTimer(30 * 1000, 1000) {
			String strAccept = mContext.getString(R.string.accept_task);

			@Override
			public void onTick(long millisUntilFinished) {
				// Shows whole seconds left because the division truncates; for example, 29600 ms
				// left gives "(29)".
				String btn_text = strAccept + "(" + millisUntilFinished / 1000 + ")";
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
					
					// From here on, the button's click branch closes the screen instead of
					// accepting.
					mIsMissOrder = true;
					KMApplication app = (KMApplication) getApplication();
					// The reply goes to reqMissedSuccessListener, which updates the online state
					// and drops the order from the history.
					app.taskerMissedOrder(mOrderId, app.getToken(), 
							reqMissedSuccessListener(), 
							reqMissedErrorListener());
				}
				
			}
		};
		mCountTimer.start();
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 拦截返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes the key, so the screen can be left only through the button
			// or the request callbacks.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause() {
		// 恢复手机待机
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
		
		// Stops the alert sound and the timer so neither outlives the screen; a live timer would
		// still run onFinish and send the missed report.
		app.stopSound();
		if (mCountTimer != null) {
			mCountTimer.cancel();
		}
	}
	
	/**
	 * Opens the working screen for an accepted order and closes this one; with null info it only
	 * logs, and this screen stays open.
	 */
	public void goOrderInfoActivity(final TaskerOrderInfo info) {
		final Intent intent = new Intent(this, OrderWorkingActivity.class);
		if (info != null) {
			// 跳转到任务进行页面
			intent.putExtra("fromList", false);
			intent.putExtra("orderInfo", info);
			startActivity(intent);
			this.finish();
		} else {
			Log.e(Tag, "order info is null !");
		}

	}
	
	/**
	 * 接单请求处理回调
	 */
	public Response.Listener<JSONObject> reqSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					// Dismissing and cancelling first means the countdown can no longer mark the
					// order missed once the server has answered.
					dialogDismiss();
					if (mCountTimer != null) {
						mCountTimer.cancel();
					}
					// A reply without "error" counts as -1, which is treated as a failure that is
					// reported before the screen closes.
					if (response.optInt("error", -1) == 0) {
						mTaskerAccepte = TaskerOrderInfo.parse(response, false);
						if (mTaskerAccepte != null) {
							goOrderInfoActivity(mTaskerAccepte);

							// 保存订单历史纪录
							OrderDistributeCache odc = OrderDistributeCache.getInstance(KMApplication.getInstance(), KMApplication.getInstance()
									.getUserID());
							// The pending entry is replaced by one marked accepted rather than
							// added beside it.
							odc.deleteOrder(mOrderId);
							odc.addOrder(new OrderDistribute(mOrderId, String.valueOf(System.currentTimeMillis()), "1"));// 1 已接单
							odc.saveOrderHistoryLocal();
						}
					} else {
						ResponseErrorHander.handleError(response, getApplicationContext(), true);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastMessage.show(getApplicationContext(), e.getMessage());
				}
			}
		};
	}
	
	public Response.ErrorListener reqErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// The timer is not cancelled here, and with the dialog cleared the countdown can
				// still end in the missed state if the tasker does not retry in time.
				dialogDismiss();
				error.getMessage();
				ToastMessage.show(getApplicationContext(), getString(R.string.erro_network));
			}
		};
	}
	
	/**
	 * 推送状态提交
	 */
	public Response.Listener<JSONObject> reqDeliverySuccessListener() {
		// The delivery report's reply is not used, and its error listener also does nothing.
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// 不处理返回数据
			}
		};
	}
	
	public Response.ErrorListener reqDeliveryErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		};
	}
	
	public Response.Listener<JSONObject> reqMissedSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// getInt and getJSONObject throw when "error", "data" or "state" is missing; the
				// catch only prints the trace.
				try {
					if (response.getInt("error") == 0) {
						JSONObject jsonData = response.getJSONObject("data");
						int flg = jsonData.getInt("state");
						if(mContext != null){
							KMApplication app = (KMApplication) mContext.getApplicationContext();
							// 判断 本地状态和服务器状态是否不同
							if (app.getOnlineStatus() != (flg == 0 ? false : true)) {
								mIsChangeStatus = true;
							}
							app.setOnlineStatus((flg == 0 ? false : true));
							
							// 保存订单历史纪录
							OrderDistributeCache odc = OrderDistributeCache.getInstance(KMApplication.getInstance(), KMApplication.getInstance()
									.getUserID());
							// The missed order is removed from the local history.
							odc.deleteOrder(mOrderId);
							odc.saveOrderHistoryLocal();
						}
					} else {
						ResponseErrorHander.handleError(response, mContext, true);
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
		// The null reset is what the countdown's onFinish checks to tell whether an accept request
		// is still pending.
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
	}
	
	/**
	 * 获取订单信息请求处理回调
	 */
	public Response.Listener<JSONObject> reqOrderInfoSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					if(mContext != null){
						if (response.getInt("error") == 0) {
							// Replaces the shown order with the server's copy and redraws the
							// views.
							mDistributeOrder = DistributeOrder.parse(response.getJSONObject("data"));
							updateUI();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	public Response.ErrorListener reqOrderInfoErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		};
	}

	private void updateUI(){
		TextView type = (TextView)findViewById(R.id.order_type); 
		TextView charge = (TextView)findViewById(R.id.service_charge); //服务费
		TextView productName = (TextView)findViewById(R.id.order_product_name); //物品名称
		TextView notice = (TextView)findViewById(R.id.order_notice); //留言
		
		TextView addrTitle_S = (TextView)findViewById(R.id.address_start_name); //起点名称
		TextView addrDistance_S = (TextView)findViewById(R.id.address_start_distance); //起点距离
		TextView addrTitle_E = (TextView)findViewById(R.id.address_end_name); //终点名称
		TextView addrDistance_E = (TextView)findViewById(R.id.address_end_distance); //终点距离
		TextView addr_S = (TextView)findViewById(R.id.address_start); //地址起点
		TextView addr_E = (TextView)findViewById(R.id.address_end); //地址终点
		
		// Without an order, the type and fee show " -- " and every other field is blanked.
		if(mDistributeOrder == null){
			type.setText(" -- ");
			charge.setText(" -- ");
			productName.setText("");
			notice.setText("");
			addrTitle_S.setText("");
			addrDistance_S.setText("");
			addrTitle_E.setText("");
			addrDistance_E.setText("");
			addr_S.setText("");
			addr_E.setText("");
			return;
		}
		
		//任务订单类型
		int orderType = Integer.valueOf(mDistributeOrder.getOrderType());
		if(orderType == 1){
			type.setText(R.string.work_buy);
			addrTitle_S.setText("购买地");
		}else if(orderType == 2){
			type.setText(R.string.work_send);
			addrTitle_S.setText("取件地");
		}else if(orderType == 3 || orderType == 4){
			type.setText(R.string.work_express);
			addrTitle_S.setText("发件地");
		}
		
		//任务价格
		charge.setText(mDistributeOrder.getServicePrice() + "元");
		
		//任务详情
		productName.setText(mDistributeOrder.getName()); //任务标题
		
		// The remark is shown only when it is non-empty; otherwise its view is hidden.
		if(mDistributeOrder.getRemark()!= null && mDistributeOrder.getRemark().length() > 0){
			notice.setVisibility(View.VISIBLE);
			notice.setText(mDistributeOrder.getRemark());
		}else{
			notice.setText("");
			notice.setVisibility(View.GONE);
		}
	
		String sAddress = "";
		String eAddress = "";
				
		//任务距离
		addrDistance_S.setText(mDistributeOrder.getNear() + " 公里");
		// The end title is the same for every order type.
		addrTitle_E.setText("收件地");
		addrDistance_E.setText(mDistributeOrder.getOrderDistance() + " 公里");
		
		// 地址中的数字用 X 遮盖
		sAddress = mDistributeOrder.getStartAddress().replaceAll("[0-9]", "X");
		eAddress = mDistributeOrder.getEndAddress().replaceAll("[0-9]", "X");
		
		addr_S.setText(sAddress);
		addr_E.setText(eAddress);
	}
	
}
