/*
 * Shows incoming task orders in a full-screen, map-backed pager that can only be closed from its
 * own buttons, its timer or request callbacks. onCreate reads the "distributeType" extra and
 * builds one of four layouts: a booking group with a price total, a one-minute countdown and
 * accept/reject buttons; a robbing order; a merge order of two or three legs drawn as one
 * multi-stop route; or a normal order. Later intents can add normal orders as extra pages, up to
 * three. Paging, adding or removing a page redraws the route and the "n/total" indicator. The map
 * view and the wake lock follow the activity lifecycle.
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
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.map.BBTLatLng;
import com.oblanix.map.BBTMapConfig;
import com.oblanix.map.BBTRoutSearchHelper;
import com.oblanix.map.IRoutSearchBase;
import com.oblanix.map.IRoutSearchResult;
import com.oblanix.map.RoutSearchInputStruct;
import com.oblanix.tasker.KMApplication;
import com.oblanix.tasker.R;
import com.oblanix.tasker.city.CurrencySymbolUtils;
import com.oblanix.tasker.commclass.OrderDistribute;
import com.oblanix.tasker.commclass.OrderDistributeCache;
import com.oblanix.tasker.common.KMLog;
import com.oblanix.tasker.common.SysUtils;
import com.oblanix.tasker.common.ToastMessage;
import com.oblanix.tasker.network.ApiRequstAction;
import com.oblanix.tasker.network.Entity.CoordinateEntity;
import com.oblanix.tasker.network.Entity.DistributeArrayOrder;
import com.oblanix.tasker.network.Entity.DistributeOrder;
import com.oblanix.tasker.network.Entity.MergeDistributeData;
import com.oblanix.tasker.network.Entity.MergeOrder;
import com.oblanix.tasker.network.Entity.TaskerOrderInfo;
import com.oblanix.tasker.network.VolleyRequestUtil;
import com.oblanix.tasker.ui.adapter.DialogPagerAdapter;
import com.oblanix.tasker.ui.dialog.CustomProgress;
import com.oblanix.tasker.ui.dialog.KMDialog;
import com.oblanix.tasker.ui.interf.AlertDialogCallback2;
import com.oblanix.tasker.ui.view.DistributeOrderView;
import com.oblanix.tasker.ui.view.IconfontTextView;
import com.oblanix.tasker.ui.view.MapContainerView;
import com.oblanix.tasker.ui.view.WrapViewPager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pages are DistributeOrderView instances held by DialogPagerAdapter; the map route always
 * reflects the page last routed, and mLatLonCenter is the midpoint of that route's ends.
 */
public class MutiOrderNotificationActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "MutiOrderNotificationAc";

	private Context mContext;

	private KMApplication app;
	/**
	 * Declared but not read or written anywhere in this class.
	 */
	private String mOrderId;
	/**
	 * Group id of a booking or merge batch; set only in those onCreate branches and sent by the
	 * reject and accept requests.
	 */
	private String mGroupId;
	/**
	 * One-minute countdown used only for booking groups; cancelled in onDestroy so its onFinish
	 * cannot run after teardown.
	 */
	private CountDownTimer mCountTimer;
	private IconfontTextView mBtnCancel;
	private TextView mBtnAcceptOrder;
	WrapViewPager mViewPager;
	DialogPagerAdapter mDialogPagerAdapter;

	private ImageView[] mDots;
	private TextView mShowOrderCount;
	private IconfontTextView mTvArrowLeft;
	private IconfontTextView mTvArrowRight;

	private String mCity;

	private IRoutSearchBase mBBTIRoutSearchBase;

	private MapContainerView mMapAndContentView;
	private BBTLatLng mLatLonCenter;
	private TextView mTvMapZoom;
	/**
	 * One of the ORDER_TYPE_* values, fixed in onCreate from the "distributeType" extra;
	 * onNewIntent uses it to decide whether a later order may be added.
	 */
	private int mType;

	/**
	 * "booking", "robbing" and "merge" map to 1, 2 and 3; any other value, null included, becomes
	 * ORDER_TYPE_NORMAL.
	 */
	public final static int ORDER_TYPE_NORMAL = 0;
	public final static int ORDER_TYPE_BOOKING = 1;
	public final static int ORDER_TYPE_ROBBING = 2;
	public final static int ORDER_TYPE_MERGE = 3;

	private ProgressDialog mProgress;
	/**
	 * Non-null only while an accept request is waiting for its reply; the countdown checks this
	 * before closing the window.
	 */
	private Dialog mLoadingDialog;

	/**
	 * Created and acquired in every onResume and released in onPause, so each resume holds exactly
	 * one lock.
	 */
	protected PowerManager.WakeLock mWakeLock;
	private ImageView mMissIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_mutiordernotification);
		// Stretches the window to the full screen, and setFinishOnTouchOutside(false) keeps a tap
		// outside it from closing the window.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		this.setFinishOnTouchOutside(false);
		KMLog.e("MutiOrderNotificationActivity oncreate process:" + android.os.Process.myPid());

		findViewById(R.id.lay_dialog).setBackgroundColor(0x66000000);
		mContext = this;

		mViewPager = (WrapViewPager) findViewById(R.id.viewpager_content);
		mShowOrderCount = (TextView) findViewById(R.id.order_count);
		mDialogPagerAdapter = new DialogPagerAdapter();
		mViewPager.setAdapter(mDialogPagerAdapter);

		Intent intent = getIntent();
		String sendby = intent.getStringExtra("sendby");

		// The route search view must exist before any branch below calls routePlanSearch or
		// mergeOrderRoutePlanSearch.
		initMap(savedInstanceState);

		String distributeType = intent.getStringExtra("distributeType");

		mTvArrowLeft = (IconfontTextView) findViewById(R.id.arrow_left);
		mTvArrowRight = (IconfontTextView) findViewById(R.id.arrow_right);

		mTvArrowLeft.setOnClickListener(this);
		mTvArrowRight.setOnClickListener(this);

		// 地图的
		mMapAndContentView = (MapContainerView) findViewById(R.id.lay_map_content);
		mTvMapZoom = (TextView) findViewById(R.id.zoom_map);

		// Toggles the map between its default height and the container height minus the button
		// area; autoZoom returning 0 shows the up arrow, any other value the down arrow. The
		// camera is then moved back to the route midpoint so the route stays in view after the
		// resize.
		mTvMapZoom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ViewGroup flmap = (ViewGroup) findViewById(R.id.map);

				int defHeight = (int) getResources().getDimension(R.dimen.map_default_height);
				int maxHeight = mMapAndContentView.getHeight() - (int) getResources().getDimension(R.dimen.distribute_button_area_height);
				int result = mMapAndContentView.autoZoom(flmap, defHeight, maxHeight);
				if (result == 0) {
					mTvMapZoom.setBackgroundResource(R.drawable.map_arrow_up);
				} else {
					mTvMapZoom.setBackgroundResource(R.drawable.map_arrow_down);
				}

				if (mLatLonCenter != null) {
					mBBTIRoutSearchBase.changeCamera(mLatLonCenter.getLat(), mLatLonCenter.getLng());
				}
			}
		});

		// Booking: every order in the group gets a page, but only the first order's route is drawn
		// at start; paging to another order redraws its route.
		if (distributeType != null && distributeType.equals("booking")) {
			mType = ORDER_TYPE_BOOKING;
			DistributeArrayOrder arrayOrder = (DistributeArrayOrder) intent.getSerializableExtra("distributeOrder");
			mGroupId = arrayOrder.getGroupId();
			Log.d("mutiorderNotiication", "预约单:" + mGroupId);

			// Sums service price plus surcharge over all orders, parsed as floats. Example: orders
			// with ("10", "2") and ("20", "0") give 32.0, shown through String.valueOf as "32.0"
			// with a currency symbol.
			float totalPrice = 0;
			for (DistributeOrder data : arrayOrder.getDistributeOrders()) {
				addView(data, sendby, mType);
				totalPrice += Float.valueOf(data.getDetailServicePrice());
				totalPrice += Float.valueOf(data.getDetailSurcharge());
			}

			DistributeOrder[] orders = arrayOrder.getDistributeOrders();
			routePlanSearch(0, Double.valueOf(orders[0].getStaLocationLat()), Double.valueOf(orders[0].getStaLocationLon()),
					Double.valueOf(orders[0].getEndLocationLat()), Double.valueOf(orders[0].getEndLocationLon()));

			// Only the booking branch shows and wires the reject and accept buttons, so mBtnCancel
			// and mBtnAcceptOrder stay null for the other types.
			findViewById(R.id.lay_btns).setVisibility(View.VISIBLE);
			findViewById(R.id.tip).setVisibility(View.VISIBLE);
			mBtnCancel = (IconfontTextView) findViewById(R.id.cancel);
			mBtnAcceptOrder = (TextView) findViewById(R.id.confirm);
			mBtnCancel.setOnClickListener(this);
			mBtnAcceptOrder.setOnClickListener(this);

			((TextView) findViewById(R.id.booking_count)).setText(getString(R.string.quantity) + arrayOrder.getDistributeOrders().length);
			((TextView) findViewById(R.id.price_total)).setText(CurrencySymbolUtils.getSymbolFromatCn(mContext, String.valueOf(totalPrice)));

			mBtnCancel.setText(getResources().getString(R.string.icon_ignore));

			doCountDown();

			findViewById(R.id.map_separate).setBackgroundColor(getResources().getColor(R.color.orange));
		} else if (distributeType != null && distributeType.equals("robbing")) {
			mType = ORDER_TYPE_ROBBING;
			DistributeOrder order = (DistributeOrder) intent.getSerializableExtra("distributeOrder");
			Log.d("mutiorderNotiication", "抢单:" + order.getOrderId());
			addView(order, sendby, mType);

			routePlanSearch(0, Double.valueOf(order.getStaLocationLat()), Double.valueOf(order.getStaLocationLon()), Double.valueOf(order.getEndLocationLat()),
					Double.valueOf(order.getEndLocationLon()));

			findViewById(R.id.map_separate).setBackgroundColor(getResources().getColor(R.color.red_light_2));
		} else if (distributeType != null && distributeType.equals("merge")) {
			mType = ORDER_TYPE_MERGE;
			MergeDistributeData arrayOrder = (MergeDistributeData) intent.getSerializableExtra("distributeOrder");
			mGroupId = arrayOrder.getGroupId();
			Log.d("mutiorderNotiication", "拼单:" + mGroupId);
			DistributeOrder[] datas = arrayOrder.getDistributeOrders();
			// Only two or three legs are accepted; returning right after finish() also skips the
			// sound, vibration, page listener and wake lock below.
			if (datas.length <= 1 || datas.length >= 4) {
				finish();
				return;
			} else {
				addView(arrayOrder, sendby, mType);
				// Builds the stop list as the first leg's start followed by each leg's end.
				// Example with 3 legs: [start0, end0, end1, end2] gives start start0, end end2 and
				// middle nodes end0 and end1.
				CoordinateEntity[] coordinateEntities = new CoordinateEntity[datas.length + 1];
				int j = 0;
				for (int i = 0, m = datas.length; i < m; i++) {
					if (i == 0) {
						coordinateEntities[j] = new CoordinateEntity(datas[i].getStaLocationLat(), datas[i].getStaLocationLon());
						j++;
					}
					coordinateEntities[j] = new CoordinateEntity(datas[i].getEndLocationLat(), datas[i].getEndLocationLon());
					j++;
				}
				double sLat = Double.valueOf(coordinateEntities[0].getLatitude());
				double sLon = Double.valueOf(coordinateEntities[0].getLongitude());
				double eLat = Double.valueOf(coordinateEntities[coordinateEntities.length - 1].getLatitude());
				double eLon = Double.valueOf(coordinateEntities[coordinateEntities.length - 1].getLongitude());
				List<BBTLatLng> nodes = new ArrayList<BBTLatLng>();
				for (int i = 1, m = coordinateEntities.length; i < m - 1; i++) {
					BBTLatLng node = new BBTLatLng(Double.valueOf(coordinateEntities[i].getLatitude()), Double.valueOf(coordinateEntities[i].getLongitude()));
					nodes.add(node);
				}
				mergeOrderRoutePlanSearch(0, sLat, sLon, eLat, eLon, nodes);
			}
		} else {
			// Normal is the fallback for any unrecognised or missing type, and the only type that
			// onNewIntent can add more pages to.
			mType = ORDER_TYPE_NORMAL;
			DistributeOrder order = (DistributeOrder) intent.getSerializableExtra("distributeOrder");
			addView(order, sendby, mType);
			Log.d("mutiorderNotiication", "普通单:" + order.getOrderId());
			Log.d("mutiorderNotiication", "getStaLocationLat:" + order.getStaLocationLat() + "--getStaLocationLon" + order.getStaLocationLon() + "--getEndLocationLat:"
					+ order.getEndLocationLat() + "--getEndLocationLon:" + order.getEndLocationLon());

			routePlanSearch(0, Double.valueOf(order.getStaLocationLat()), Double.valueOf(order.getStaLocationLon()), Double.valueOf(order.getEndLocationLat()),
					Double.valueOf(order.getEndLocationLon()));

			findViewById(R.id.map_separate).setBackgroundColor(getResources().getColor(R.color.blue_dark_2));
		}

		app = (KMApplication) this.getApplication();

		// 播放提示音
		KMApplication.playSound(KMApplication.SOUNDTYPE_ONE);
		KMApplication.playVibrator(1500);

		// Each page change updates the "n/total" text and redraws the route for the selected
		// order.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				drawPageIndicatorsCount(position, mDialogPagerAdapter.getCount());

				DistributeOrderView v = (DistributeOrderView) mDialogPagerAdapter.getView(position);
				routePlanSearch(0, v.getStatLocationLat(), v.getStatLocationLon(), v.getEndLocationLat(), v.getEndLocationLon());
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		SysUtils.acquireWakeLock(this.getApplicationContext(), 10000);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mBBTIRoutSearchBase.onResume();

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Dims but keeps the screen on while the window is in the foreground; released in onPause.
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "KM");
		mWakeLock.acquire();

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Caps the pager at three pages; later orders are dropped without notice.
		if (mDialogPagerAdapter.getCount() >= 3) {
			KMLog.e("超过3张单");
			return;
		} else {
			KMLog.e("MutiOrderNotificationActivity onNewIntent process:" + android.os.Process.myPid());
			// After setIntent, currentIntent is the new intent, so the order below comes from the
			// incoming notification.
			setIntent(intent);
			Intent currentIntent = getIntent();
			String distributeType = intent.getStringExtra("distributeType");
			// New orders are ignored when the incoming order is a merge, when the window shows a
			// booking or merge batch, or when a normal window receives a booking or robbing order.
			if ("merge".equals(distributeType) || mType == ORDER_TYPE_BOOKING || mType == ORDER_TYPE_MERGE
					|| (mType == ORDER_TYPE_NORMAL && distributeType != null && (distributeType.equals("booking") || distributeType.equals("robbing")))) {
				// 预约单和拼单什么都不做
				return;
			} else if (mType == ORDER_TYPE_ROBBING) {
				// A robbing window only vibrates for another robbing order and does not add a page
				// for it.
				if (distributeType != null && distributeType.equals("robbing")) {
					// 不再播放提示音
					app = (KMApplication) MutiOrderNotificationActivity.this.getApplication();
					// 播放振动
					KMApplication.playVibrator(1000);
				} else {
					return;
				}
			} else {
				String sendby = currentIntent.getStringExtra("sendby");

				DistributeOrder dorder = (DistributeOrder) currentIntent.getSerializableExtra("distributeOrder");
				String orderId = dorder.getOrderId();
				// Skips an order whose id is already shown on any page, so a repeated notification
				// does not create a duplicate page.
				for (int i = 0; i < mDialogPagerAdapter.getCount(); i++) {
					DistributeOrderView view = (DistributeOrderView) mDialogPagerAdapter.getView(i);
					if (view != null) {
						if (view.getDiatributeOrderInfo() != null && orderId.equals(((DistributeOrder) view.getDiatributeOrderInfo()).getOrderId())) {
							return;
						}
					}
				}
				addView(dorder, sendby, mType);
				ToastMessage.show(mContext, getString(R.string.received_new_order), 0);
			}

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is swallowed, so the user must act through the window's buttons to leave it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mBBTIRoutSearchBase.onSaveInstanceState(outState);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mBBTIRoutSearchBase.onPause();
		mWakeLock.release();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Forwards destroy to the map view, stops the alert sound and cancels every Volley request
		// tagged with TAG so no listener fires after teardown.
		mBBTIRoutSearchBase.onDestroy();
		// 停止播放提示音
		KMApplication.stopSound();
		if (mCountTimer != null) {
			mCountTimer.cancel();
		}
		VolleyRequestUtil.cancelRequest(TAG);
	}

	/**
	 * 进入订单详情页
	 * 
	 * @param orderInfo
	 */
	public void goOrderInfoActivity(TaskerOrderInfo orderInfo) {
		// Every page except the current one still in state 0 is told callMissOrder before leaving,
		// since this window is about to close.
		int curitem = mViewPager.getCurrentItem();
		for (int i = 0; i < mDialogPagerAdapter.getCount(); i++) {
			DistributeOrderView view = (DistributeOrderView) mDialogPagerAdapter.getView(i);
			if (i != curitem && view != null && view.getState() == 0) {
				view.callMissOrder();
			}
		}

		Intent intent = new Intent(this, OrderWorkingActivity.class);
		if (orderInfo == null) {
			Log.e(TAG, "order info is null !");
			return;
		} else {
			intent.putExtra("fromList", false);
			intent.putExtra("orderInfo", orderInfo);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * 拼单进入订单详情页
	 * 
	 * @param orderInfo
	 */
	public void goMergeOrderInfoActivity(MergeOrder orderInfo) {
		Intent intent = new Intent(this, MergeOrderActivity.class);
		if (orderInfo == null) {
			Log.e(TAG, "order info is null !");
			return;
		} else {
			intent.putExtra("orderInfo", orderInfo);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Unlike goOrderInfoActivity, this also calls callMissOrder on the current page if it is still
	 * in state 0, then closes the window.
	 */
	public void finishWindows() {
		for (int i = 0; i < mDialogPagerAdapter.getCount(); i++) {
			DistributeOrderView view = (DistributeOrderView) mDialogPagerAdapter.getView(i);
			if (view != null && view.getState() == 0) {
				view.callMissOrder();
			}
		}
		finish();
	}

	/**
	 * mLoadingDialog is shown without a cancel option, so the reply listeners must dismiss it.
	 */
	public void dialogShow() {
		mLoadingDialog = CustomProgress.show(mContext, mContext.getString(R.string.wait_for_system_confirmation), false, null);
	}

	public void dialogDismiss() {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
	}

	/**
	 * Besides adding the page, records the order id with the current time in the per-user
	 * OrderDistributeCache and saves it locally; the merge overload below does not.
	 */
	public void addView(DistributeOrder data, String sendby, int distributeType) {
		DistributeOrderView<DistributeOrder> v = (DistributeOrderView) getLayoutInflater().inflate(R.layout.muti_order_notification_view, null);
		v.initData(data, sendby, distributeType);
		mDialogPagerAdapter.addView(v);
		mDialogPagerAdapter.notifyDataSetChanged();

		// 添加到缓存
		OrderDistributeCache odc = OrderDistributeCache.getInstance(KMApplication.getInstance(), KMApplication.getInstance().getUserID());
		odc.addOrder(new OrderDistribute(data.getOrderId(), String.valueOf(System.currentTimeMillis())));
		odc.saveOrderHistoryLocal();

		// 更新页码指示
		drawPageIndicatorsCount(mViewPager.getCurrentItem(), mDialogPagerAdapter.getCount());
	}

	public void addView(MergeDistributeData data, String sendby, int distributeType) {
		DistributeOrderView<MergeDistributeData> v = (DistributeOrderView) getLayoutInflater().inflate(R.layout.muti_order_notification_view, null);
		v.initData(data, sendby, distributeType);
		mDialogPagerAdapter.addView(v);
		mDialogPagerAdapter.notifyDataSetChanged();
		drawPageIndicatorsCount(mViewPager.getCurrentItem(), mDialogPagerAdapter.getCount());
	}

	public void addViewForArrayOrder() {

	}

	/**
	 * Closing instead of removing the last page keeps the pager from being left empty.
	 */
	public void removeCurView() {
		if (mDialogPagerAdapter.getCount() == 1) {
			finish();
		} else {
			removeView(mViewPager.getCurrentItem());
		}
	}

	private void removeView(int position) {
		// After removal the pager moves to another item, so the route and the indicator are
		// refreshed for whatever page is now current.
		mDialogPagerAdapter.removeView(mViewPager, position);
		mDialogPagerAdapter.notifyDataSetChanged();
		DistributeOrderView v = (DistributeOrderView) mDialogPagerAdapter.getView(mViewPager.getCurrentItem());
		if (v != null) {
			routePlanSearch(0, v.getStatLocationLat(), v.getStatLocationLon(), v.getEndLocationLat(), v.getEndLocationLon());
		}
		drawPageIndicatorsCount(mViewPager.getCurrentItem(), mDialogPagerAdapter.getCount());
	}

	/**
	 * position is zero-based and shown one-based: position 0 with count 3 shows "1/3". Both arrows
	 * are hidden when only one page exists.
	 */
	private void drawPageIndicatorsCount(int position, int count) {
		mShowOrderCount.setText((position + 1) + "/" + count);
		if (count == 1) {
			mTvArrowLeft.setVisibility(View.INVISIBLE);
			mTvArrowRight.setVisibility(View.INVISIBLE);
		} else {
			mTvArrowLeft.setVisibility(View.VISIBLE);
			mTvArrowRight.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.arrow_left:
			if (mViewPager.getCurrentItem() > 0) {
				mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1, true);
			}
			break;
		case R.id.arrow_right:
			if (mViewPager.getCurrentItem() < mViewPager.getChildCount() - 1) {
				mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
			}
			break;
		// Rejects the booking group and closes at once without waiting for the reply; both reject
		// listeners do nothing.
		case R.id.cancel:
			KMApplication app = KMApplication.getInstance();
			ApiRequstAction.taskerRejectAppointment(TAG, mContext, mGroupId, app.getToken(), reqRejectAppointmentSuccessListener(), reqRejectAppointmentErrorListener());
			finish();
			break;
		case R.id.confirm:
			// Accept asks for confirmation first; on OK the loading dialog is shown before the
			// request so the countdown will not close the window mid-request.
			KMDialog.normalDialog_3(mContext, getString(R.string.appointment_order), getString(R.string.do_accept_order),
					mContext.getString(R.string.cancel), mContext.getString(R.string.confirm_order), new AlertDialogCallback2<String>() {

						@Override
						public void CallbackOk() {
							KMApplication app = KMApplication.getInstance();
							dialogShow();
							ApiRequstAction.AcceptAppointment(TAG, mContext, mGroupId, app.getLocationLon(), app.getLocationLat(), app.getToken(), reqSuccessListener(),
									reqErrorListener());
						}

						@Override
						public void CallbackCancel() {
						}
					});
			break;
		}
	}

	private void doCountDown() {
		if (mCountTimer != null) {
			mCountTimer.cancel();
		}

		// Runs for 60 s, ticking every second and rewriting the accept button text with whole
		// seconds left; integer division gives 59000 ms as "(59)".
		mCountTimer = new CountDownTimer(60 * 1000, 1000) {
			String strAccept = mContext.getString(R.string.accept_booking_task);

			@Override
			public void onTick(long millisUntilFinished) {
				// The text counts down from about the full minute to 1 on the last tick.
				String btn_text = strAccept + "(" + millisUntilFinished / 1000 + ")";
				mBtnAcceptOrder.setText(btn_text);
			}

			@Override
			public void onFinish() {
				// While an accept request is waiting for its reply, the reply closes the window.
				if (mLoadingDialog != null) {
					return;
				}
				// When no request is pending, the window closes when the minute runs out.
				if (mContext != null) {
					finish();
				}
			}

		};
		mCountTimer.start();

	}

	/**
	 * Handles the accept reply: loading is dismissed first, then "error" equal to 0 flags an
	 * appointment order, stops the sound and shows a success dialog whose OK closes the window.
	 */
	public Response.Listener<JSONObject> reqSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				dialogDismiss();
				try {
					int error = response.getInt("error");
					if (error == 0) {
						KMApplication.getInstance().setHasAppointmentOrder(true);
						if (app != null) {
							// 停止播放提示音
							KMApplication.stopSound();
						}

						KMDialog.normalDialog_3(mContext, getString(R.string.make_an_order), getString(R.string.successfully_received_order), null,
								getString(R.string.confirm), new AlertDialogCallback2<String>() {
									@Override
									public void CallbackOk() {
										if (mContext != null) {
											((MutiOrderNotificationActivity) mContext).finish();
										}
									}

									@Override
									public void CallbackCancel() {
									}
								});

					} else {
						// A non-zero error closes the window and toasts the server's "err_msg", or
						// an empty text if it is missing.
						if (mContext != null) {
							((MutiOrderNotificationActivity) mContext).finish();
						}
						ToastMessage.show(KMApplication.getInstance(), response.optString("err_msg", ""), 1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

	}

	public Response.Listener<JSONObject> reqRejectAppointmentSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
			}
		};
	}

	public Response.ErrorListener reqRejectAppointmentErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		};
	}

	/**
	 * On network failure the loading dialog is dismissed and a toast shown; the window stays open,
	 * and with mLoadingDialog now null the countdown can close it.
	 */
	public Response.ErrorListener reqErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				((MutiOrderNotificationActivity) mContext).dialogDismiss();
				error.getMessage();
				ToastMessage.show(mContext.getApplicationContext(), mContext.getResources().getString(R.string.erro_network));
			}
		};
	}

	/**
	 * Creates the route search view inside R.id.map and passes it the saved state; onResume,
	 * onPause, onSaveInstanceState and onDestroy forward to it in turn.
	 */
	void initMap(Bundle savedInstanceState) {
		mBBTIRoutSearchBase = BBTRoutSearchHelper.getRoutSearchView(BBTMapConfig.BBT_MAP_PROVIDER, this, R.id.map);
		mBBTIRoutSearchBase.onCreate(savedInstanceState);
	}

	/**
	 * 规划线路
	 */

	public void routePlanSearch(final int searchType, final double sLat, final double sLon, final double eLat, final double eLon) {
		// Start and end marks are placed before the search and placed again in both callbacks, so
		// they appear whether route planning succeeds or fails.
		mBBTIRoutSearchBase.addMark(sLat, sLon, R.drawable.location_start);
		mBBTIRoutSearchBase.addMark(eLat, eLon, R.drawable.location_end);
		mBBTIRoutSearchBase.startSearch(new RoutSearchInputStruct(2, sLat, sLon, eLat, eLon, null),
				new IRoutSearchResult() {
					@Override
					public void searchSuccess() {
						mBBTIRoutSearchBase.addMark(sLat, sLon, R.drawable.location_start);
						mBBTIRoutSearchBase.addMark(eLat, eLon, R.drawable.location_end);
					}

					@Override
					public void searchError() {
						// 路径规划失败
						// 在地图上加标记
						mBBTIRoutSearchBase.addMark(sLat, sLon, R.drawable.location_start);
						mBBTIRoutSearchBase.addMark(eLat, eLon, R.drawable.location_end);
					}
				});

		// The midpoint of the two ends is kept for the zoom toggle. Example: start (10.0, 20.0)
		// and end (12.0, 24.0) give (11.0, 22.0).
		double centerLat = (sLat + eLat) / 2;
		double centerLon = (sLon + eLon) / 2;
		mLatLonCenter = new BBTLatLng(centerLat, centerLon);
	}

	/**
	 * Draws one route from the first stop through the middle nodes to the last stop; unlike
	 * routePlanSearch, no marks are placed before the search or when it fails.
	 */
	public void mergeOrderRoutePlanSearch(final int searchType, final double sLat, final double sLon, final double eLat, final double eLon, final List<BBTLatLng> nodes) {
		mBBTIRoutSearchBase.startSearch(new RoutSearchInputStruct(2, sLat, sLon, eLat, eLon, nodes), new IRoutSearchResult() {
			@Override
			public void searchSuccess() {
				// Icon 0 marks the start and icons 1..n mark the following stops in order. With at
				// most two middle nodes, the end uses icons[nodes.size() + 1], at most index 3,
				// inside the four-entry array.
				int[] icons = { R.drawable.store, R.drawable.map01, R.drawable.map02, R.drawable.map03 };
				mBBTIRoutSearchBase.addMark(sLat, sLon, icons[0]);
				mBBTIRoutSearchBase.addMark(eLat, eLon, icons[nodes.size() + 1]);
				for (int i = 0; i < nodes.size(); i++) {
					mBBTIRoutSearchBase.addMark(nodes.get(i).getLat(), nodes.get(i).getLng(), icons[i + 1]);
				}
			}

			@Override
			public void searchError() {
			}
		});

		// The center uses only the first and last stops, not the middle nodes.
		double centerLat = (sLat + eLat) / 2;
		double centerLon = (sLon + eLon) / 2;
		mLatLonCenter = new BBTLatLng(centerLat, centerLon);
	}
}
