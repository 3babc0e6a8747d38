/*
 * Shows one dispatched delivery order as a card inside MutiOrderNotificationActivity, runs its
 * accept countdown and sends the tasker's accept, reject and missed reports. The host calls
 * initData. initData records the type, wires the two buttons in init, binds either a single
 * DistributeOrder or a MergeDistributeData group through updateUI, and starts a 30-second
 * CountDownTimer for normal, robbing and merge cards. Button clicks, the timer's onFinish and the
 * Volley reply listeners all read and change mState, mIsMissOrder and mCountTimer. Every request
 * carries mRequestTag, which onDetachedFromWindow uses to cancel what is still pending.
 */
package com.oblanix.tasker.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.tasker.KMApplication;
import com.oblanix.tasker.R;
import com.oblanix.tasker.city.CurrencySymbolUtils;
import com.oblanix.tasker.commclass.OrderDistribute;
import com.oblanix.tasker.commclass.OrderDistributeCache;
import com.oblanix.tasker.common.KMLog;
import com.oblanix.tasker.common.ResponseErrorHander;
import com.oblanix.tasker.common.StringUtils;
import com.oblanix.tasker.common.SysUtils;
import com.oblanix.tasker.common.ToastMessage;
import com.oblanix.tasker.network.ApiRequstAction;
import com.oblanix.tasker.network.Entity.DistributeOrder;
import com.oblanix.tasker.network.Entity.MergeDistributeData;
import com.oblanix.tasker.network.Entity.MergeOrder;
import com.oblanix.tasker.network.Entity.TaskerOrderInfo;
import com.oblanix.tasker.network.VolleyRequestUtil;
import com.oblanix.tasker.ui.activity.MutiOrderNotificationActivity;
import com.oblanix.tasker.ui.activity.Robbing2Activity;
import com.oblanix.tasker.config.LocalResource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * T is unchecked. Code casts mDistributeOrder to MergeDistributeData when mDistributeType is
 * ORDER_TYPE_MERGE and to DistributeOrder otherwise, so the data passed to initData must match the
 * type passed with it, or a ClassCastException follows.
 */
public class DistributeOrderView<T> extends FrameLayout {
	private static final String TAG = "DistributeOrderView";
	/**
	 * Built from TAG and this instance's identity hash code, and passed as the tag of every
	 * ApiRequstAction call in this class.
	 */
	private final String mRequestTag = TAG + "@" + System.identityHashCode(this);

	private LayoutInflater mInflater;

	private IconfontTextView mAddrTitle_S;
	private IconfontTextView mAddrTitle_E1;
	private IconfontTextView mAddrTitle_E2;
	private IconfontTextView mAddrTitle_E3;

	private IconfontTextView mAddress_node_1;
	private IconfontTextView mAddress_node_2;
	private IconfontTextView mAddress_node_3;
	private IconfontTextView mAddress_node_4;

	private TextView mAddrDistance_1;
	private TextView mAddrDistance_2;
	private TextView mAddrDistance_3;
	private TextView mProductName;
	private TextView mType;
	private TextView mTypeIcon;
	private TextView mTypeIconTime;
	private TextView mNotice;
	private TextView mBtnConfig;
	private IconfontTextView mBtnCancel;

	private TextView mAddr_1;
	private TextView mAddr_2;
	private TextView mAddr_3;
	private TextView mAddr_4;

	private ImageView mMissIcon;

	private Context mContext;
	private Dialog mLoadingDialog;
	private CountDownTimer mCountTimer;
	private T mDistributeOrder;
	private TaskerOrderInfo mTaskerAccepte;
	private String mSendby;
	/**
	 * Holds one of the MutiOrderNotificationActivity ORDER_TYPE constants. It chooses the bind
	 * branch, the cancel glyph and click action, the countdown label, and what happens when time
	 * runs out.
	 */
	private int mDistributeType;

	private FrameLayout mMainView;

	/**
	 * Coordinates are kept as the strings received and are parsed only by the four getters below.
	 */
	private String mStaLon;
	private String mStaLat;
	private String mEndLon;
	private String mEndLat;
	/**
	 * Once true, the accept button acts as an acknowledgement: a tap dismisses the card instead of
	 * sending an accept.
	 */
	private boolean mIsMissOrder;
	private boolean mIsChangeStatus;

	/**
	 * Values reported through getState: TIMEDOWN while counting, MISS when the missed-order reply
	 * clears the online flag, INVALID after a timeout or a refused accept, ACCEPT after a
	 * successful accept.
	 */
	private final int STATE_TIMEDOWN = 0x00;
	private final int STATE_MISS = 0x01;
	private final int STATE_INVALID = 0x02;
	private final int STATE_ACCEPT = 0x03;
	private int mState;

	/**
	 * The context is kept because click handlers and reply listeners cast it to
	 * MutiOrderNotificationActivity, so the card must be created with that activity as its
	 * context.
	 */
	public DistributeOrderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public DistributeOrderView(Context context) {
		super(context);
		mContext = context;
	}

	public DistributeOrderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Each instance tags its requests with its own tag, so this cancels only this card's
		// pending requests. The timer is also stopped so onFinish cannot touch a detached card.
		VolleyRequestUtil.cancelRequest(mRequestTag);

		cancleTimer();
	}

	public int getState() {
		return mState;
	}

	// 初始化
	void init() {
		mIsMissOrder = false;
		mIsChangeStatus = false;
		mInflater = LayoutInflater.from(getContext());
		mMissIcon = (ImageView) findViewById(R.id.miss_icon);

		mBtnConfig = (TextView) findViewById(R.id.accept_order);
		mBtnCancel = (IconfontTextView) findViewById(R.id.cancel);

		// The cancel glyph matches the click behaviour set below: robbing cards open
		// Robbing2Activity, merge cards are dropped, and all other types send a reject.
		if (mDistributeType == MutiOrderNotificationActivity.ORDER_TYPE_ROBBING) {
			mBtnCancel.setText(getResources().getString(R.string.icon_more));
		} else if (mDistributeType == MutiOrderNotificationActivity.ORDER_TYPE_MERGE) {
			mBtnCancel.setText(getResources().getString(R.string.icon_ignore));
		} else {
			mBtnCancel.setText(getResources().getString(R.string.icon_refuse));
		}

		mBtnConfig.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("KM", "派单窗口 process:" + android.os.Process.myPid() + " thread:"
						+ android.os.Process.myTid());
				if (mContext != null && mDistributeOrder != null) {
					// While the card is live the tap accepts. After a timeout or a refused accept,
					// mIsMissOrder is true and the same button only dismisses the card.
					if (mIsMissOrder != true) {
						// The reply decides the card: its countdown may not report it missed or
						// drop it while the accept waits.
						cancleTimer();
						((MutiOrderNotificationActivity) mContext).dialogShow();
						KMApplication app = KMApplication.getInstance();
						// Merge cards accept the whole group by its group id, and every other type
						// accepts one order id. Both requests send the tasker's current location
						// and token, and both replies first dismiss the dialog shown above.
						if (mDistributeType == MutiOrderNotificationActivity.ORDER_TYPE_MERGE) {
							ApiRequstAction.groupOrderAccept(mRequestTag, mContext,
									((MergeDistributeData) mDistributeOrder)
											.getGroupId(), app
											.getLocationLon(), app
											.getLocationLat(), app.getToken(),
									mergeOrderAcceptSuccessListener(),
									reqErrorListener());
						} else {
							ApiRequstAction.orderAccept(
									mRequestTag,
									mContext,
									((DistributeOrder) mDistributeOrder)
											.getOrderId(),
									app.getLocationLon(),
									app.getLocationLat(),
									app.getToken(),
									reqSuccessListener(),
									reqErrorListener());
						}
					} else {
						// Acknowledging a missed order reads the application's online flag, which
						// the missed-order reply may have cleared. When the flag is offline, a
						// toast is shown and finishWindows is called. When online, only this card
						// is removed.
						KMApplication app = (KMApplication) mContext
								.getApplicationContext();
						boolean isOnline = app.getOnlineStatus();
						if (!isOnline) {
							ToastMessage.show(mContext, mContext
									.getString(R.string.system_get_you_off_work)
									.toString(), 1);
							((MutiOrderNotificationActivity) mContext)
									.finishWindows();
						} else {
							((MutiOrderNotificationActivity) mContext)
									.removeCurView();
						}
					}
				}
			}
		});
		mBtnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				KMApplication app = KMApplication.getInstance();
				// Merge and robbing cancels never contact the server. The timer is cancelled first
				// so its onFinish cannot call removeCurView a second time.
				if (mDistributeType == MutiOrderNotificationActivity.ORDER_TYPE_MERGE) {
					cancleTimer();
					((MutiOrderNotificationActivity) mContext)
							.removeCurView();
				} else if (mDistributeType == MutiOrderNotificationActivity.ORDER_TYPE_ROBBING) {
					cancleTimer();
					mContext.startActivity(new Intent(mContext,
							Robbing2Activity.class));
					((MutiOrderNotificationActivity) mContext)
							.removeCurView();
				} else {
					// Other types reject through the server. The card stays, with its countdown
					// still running, until reqRejectSuccessListener removes it. A failed reject
					// only shows a toast.
					ApiRequstAction.taskerRejectOrder(
							mRequestTag,
							mContext,
							((DistributeOrder) mDistributeOrder).getOrderId(),
							app.getToken(),
							reqRejectSuccessListener(),
							reqRejectErrorListener());
				}
			}
		});
	}

	public T getDiatributeOrderInfo() {
		return mDistributeOrder;
	}

	/**
	 * Each coordinate getter parses the string stored by initData, so it must be called after
	 * initData. A null or non-numeric value throws instead of returning a default.
	 */
	public double getStatLocationLat() {
		return Double.valueOf(mStaLat);
	}

	public double getStatLocationLon() {
		return Double.valueOf(mStaLon);
	}

	public double getEndLocationLat() {
		return Double.valueOf(mEndLat);
	}

	public double getEndLocationLon() {
		return Double.valueOf(mEndLon);
	}

	// 初始化派单信息
	public void initData(T data, String sendby, int distributeType) {
		// The type is stored before init() because init picks the cancel glyph and click branches
		// from it. The data is stored after init but before updateUI, which reads it.
		mDistributeType = distributeType;
		init();

		mDistributeOrder = data;
		mSendby = sendby;

		// A merge group's coordinates come from its first order only, so the group must hold at
		// least one order.
		if (mDistributeType == MutiOrderNotificationActivity.ORDER_TYPE_MERGE) {
			MergeDistributeData mergeArrayOrder = (MergeDistributeData) mDistributeOrder;
			DistributeOrder[] orders = mergeArrayOrder.getDistributeOrders();
			mStaLat = orders[0].getStaLocationLat();
			mStaLon = orders[0].getStaLocationLon();
			mEndLat = orders[0].getEndLocationLat();
			mEndLon = orders[0].getEndLocationLon();
		} else {
			mStaLat = ((DistributeOrder) data).getStaLocationLat();
			mStaLon = ((DistributeOrder) data).getStaLocationLon();
			mEndLat = ((DistributeOrder) data).getEndLocationLat();
			mEndLon = ((DistributeOrder) data).getEndLocationLon();
			Log.d("捞单坐标", "lat:"+mEndLat+"  lon:"+mEndLon);
		}
		updateUI();
		// Only normal orders also call taskerPushDelivery, whose reply is ignored. Normal, robbing
		// and merge cards get the countdown. Any other type, such as booking, has no timer, so
		// nothing moves mState until an accept reply arrives.
		if (distributeType == MutiOrderNotificationActivity.ORDER_TYPE_NORMAL) {
			doCountDown();
			KMApplication app = KMApplication.getInstance();
			ApiRequstAction.taskerPushDelivery(mRequestTag, mContext,
					((DistributeOrder) mDistributeOrder).getOrderId(),
					app.getToken(), reqDeliverySuccessListener(),
					reqDeliveryErrorListener());
		} else if (distributeType == MutiOrderNotificationActivity.ORDER_TYPE_ROBBING
				|| distributeType == MutiOrderNotificationActivity.ORDER_TYPE_MERGE) {
			doCountDown();
		}
	}

	// 无数据时清空显示
	private void initViewNullValue() {
		mType.setText(" -- ");
		mProductName.setText("");
		mNotice.setText("");
		mAddrTitle_S.setText("");
		mAddrDistance_1.setText("");
		mAddrDistance_2.setText("");
		mAddrDistance_3.setText("");
		mAddrTitle_E1.setText("");
		mAddrTitle_E2.setText("");
		mAddrTitle_E3.setText("");
		mAddr_1.setText("");
		mAddr_2.setText("");
		mAddr_3.setText("");
		mAddr_4.setText("");
	}

	/**
	 * Looks up every child view the two bind methods write. It resets node and distance colours to
	 * gray_dark, so orange (booking) or red (robbing) from an earlier bind does not carry over.
	 * Both bind methods call it before touching these fields.
	 */
	private void initViewHandle() {
		mType = (TextView) findViewById(R.id.order_type);
		mTypeIcon = (TextView) findViewById(R.id.order_type_icon);
		mTypeIconTime = (TextView) findViewById(R.id.order_type_icon_time);
		mProductName = (TextView) findViewById(R.id.order_product_name);
		mNotice = (TextView) findViewById(R.id.order_notice);
		mAddrDistance_1 = (TextView) findViewById(R.id.address_distance_1);
		mAddrDistance_2 = (TextView) findViewById(R.id.address_distance_2);
		mAddrDistance_3 = (TextView) findViewById(R.id.address_distance_3);
		mAddress_node_1 = (IconfontTextView) findViewById(R.id.address_node_1);
		mAddress_node_2 = (IconfontTextView) findViewById(R.id.address_node_2);
		mAddress_node_3 = (IconfontTextView) findViewById(R.id.address_node_3);
		mAddress_node_4 = (IconfontTextView) findViewById(R.id.address_node_4);
		mAddrTitle_S = (IconfontTextView) findViewById(R.id.address_title_1);
		mAddrTitle_E1 = (IconfontTextView) findViewById(R.id.address_title_2);
		mAddrTitle_E2 = (IconfontTextView) findViewById(R.id.address_title_3);
		mAddrTitle_E3 = (IconfontTextView) findViewById(R.id.address_title_4);
		mAddr_1 = (TextView) findViewById(R.id.address_1);
		mAddr_2 = (TextView) findViewById(R.id.address_2);
		mAddr_3 = (TextView) findViewById(R.id.address_3);
		mAddr_4 = (TextView) findViewById(R.id.address_4);

		mAddress_node_1.setTextColor(getResources().getColor(R.color.gray_dark));
		mAddress_node_2.setTextColor(getResources().getColor(R.color.gray_dark));
		mAddress_node_3.setTextColor(getResources().getColor(R.color.gray_dark));
		mAddress_node_4.setTextColor(getResources().getColor(R.color.gray_dark));
		mAddrDistance_1.setTextColor(getResources().getColor(R.color.gray_dark));
		mAddrDistance_2.setTextColor(getResources().getColor(R.color.gray_dark));
		mAddrDistance_3.setTextColor(getResources().getColor(R.color.gray_dark));
	}

	/**
	 * Binds a group as one store node followed by numbered drop-offs. It always reads orders 0 and
	 * 1 and reads order 2 only when the group has three or more, so at most three drop-offs
	 * appear.
	 */
	private void mergeOrderUpdateUI() {
		MergeDistributeData mergeArrayOrder = (MergeDistributeData) mDistributeOrder;
		int count = mergeArrayOrder.getDistributeOrders().length;
		initViewHandle();
		if (mDistributeOrder != null) {
			mType.setText(mContext.getResources().getString(R.string.work_express));
			mAddrTitle_S.setText(mContext.getString(R.string.ttf_store_small));

			// The total is the original service price plus the number price, each parsed as a
			// double and added before fomartDoubleZero formats the sum. For example, "10" and
			// "2.5" give 12.5, passed on as "12.5".
			String totalAmount = StringUtils.fomartDoubleZero(String.valueOf(Double.valueOf(mergeArrayOrder.getOriginalServicePrice()) + Double.valueOf(mergeArrayOrder.getNumberPrice())));

			String surcharge = StringUtils.fomartDoubleZero(mergeArrayOrder.getExtPrice());
			SpannableString spannableString;
			String charge = CurrencySymbolUtils.getSymbol(mContext) + totalAmount;
			int chargeLenth = charge.length();
			// Any surcharge that parses to a non-zero value is appended after a space and a plus
			// sign. A zero value leaves only symbol and total.
			if (Float.valueOf(surcharge) != 0) {
				charge = CurrencySymbolUtils.getSymbol(mContext) + totalAmount + " " + "+" + surcharge;
				spannableString = new SpannableString(charge);
				// The size span covers index 0 only, so just the first character of the currency
				// symbol is shrunk.
				spannableString.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_size_micro)), 0, 1, 0);
				int endLenth = charge.length();
				// Worked case: a one-character symbol S, total 12 and surcharge 2 give "S12 +2".
				// chargeLenth is 3, so the orange span runs from 3 to 6 and covers " +2".
				spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange)), chargeLenth, endLenth, 0);
			} else {
				spannableString = new SpannableString(charge);
				spannableString.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_size_micro)), 0, 1, 0);

			}
			TextView tvCharge = (TextView) findViewById(R.id.order_charge);
			tvCharge.setText(spannableString);

			// The product line joins the formatted order count and the formatted group distance
			// with a slash.
			String orderCount = getResources().getString(R.string.order_count, mergeArrayOrder.getDistributeOrders().length);
			String distance = getResources().getString(R.string.distance, mergeArrayOrder.getDistance());
			mProductName.setText(orderCount + "/" + distance);
			mAddrDistance_1.setText(mergeArrayOrder.getDistributeOrders()[0].getOrderDistance() + " km");
			mAddrDistance_2.setText(mergeArrayOrder.getDistributeOrders()[1].getOrderDistance() + " km");
			mAddress_node_1.setText(getResources().getString(R.string.ttf_store));
			mAddress_node_2.setText(getResources().getString(R.string.ttf_number_1));
			mAddress_node_3.setText(getResources().getString(R.string.ttf_number_2));
			mAddrTitle_S.setText(getResources().getString(R.string.ttf_store_small));
			mAddrTitle_E1.setText(getResources().getString(R.string.ttf_number_small_1));
			mAddrTitle_E2.setText(getResources().getString(R.string.ttf_number_small_2));
			// Every digit in the addresses is replaced with X, so "Room 12B" becomes "Room XXB".
			// The start row uses order 0's start, and each drop-off row uses that order's end.
			mAddr_1.setText(mergeArrayOrder.getDistributeOrders()[0].getStartAddress().replaceAll("[0-9]", "X"));
			mAddr_2.setText(mergeArrayOrder.getDistributeOrders()[0].getEndAddress().replaceAll("[0-9]", "X"));
			mAddr_3.setText(mergeArrayOrder.getDistributeOrders()[1].getEndAddress().replaceAll("[0-9]", "X"));
			// With fewer than three orders, the third drop-off row and node 3 are hidden, and node
			// 4 is relabelled with number 2. The last visible node therefore carries the last
			// order's number.
			if (count < 3) {
				mAddrDistance_3.setVisibility(View.GONE);
				mAddrTitle_E3.setVisibility(View.GONE);
				mAddr_4.setVisibility(View.GONE);
				mAddress_node_3.setVisibility(View.GONE);
				mAddress_node_4.setText(getResources().getString(R.string.ttf_number_2));
			} else {
				mAddrDistance_3.setText(mergeArrayOrder.getDistributeOrders()[2].getOrderDistance() + " km");
				mAddress_node_4.setText(getResources().getString(R.string.ttf_number_3));
				mAddrTitle_E3.setText(getResources().getString(R.string.ttf_number_small_3));
				mAddr_4.setText(mergeArrayOrder.getDistributeOrders()[2].getEndAddress().replaceAll("[0-9]", "X"));
			}
			mNotice.setVisibility(View.GONE);
			findViewById(R.id.dash_line).setVisibility(View.VISIBLE);
			// Only the first non-empty remark in the group is shown, and the dash line is hidden.
			// If no order has one, the notice stays hidden and the dash line visible, as set just
			// above.
			for (int i = 0; i < count; i++) {
				if (mergeArrayOrder.getDistributeOrders()[i].getRemark() != null && mergeArrayOrder.getDistributeOrders()[i].getRemark().length() > 0) {
					mNotice.setVisibility(View.VISIBLE);
					mNotice.setText(mergeArrayOrder.getDistributeOrders()[i].getRemark());
					findViewById(R.id.dash_line).setVisibility(View.GONE);
					break;
				}
			}
			// Only the exact value "pull" gives "( PL )"; any other source gives "( PH )". A null
			// mSendby throws here, because equals is called on it.
			if (mSendby.equals("pull")) {
				((TextView) findViewById(R.id.distribute_from)).setText("( PL )");
			} else {
				((TextView) findViewById(R.id.distribute_from)).setText("( PH )");
			}

			mBtnConfig.setText(R.string.order_take_grab);
			mBtnConfig.setBackgroundResource(R.drawable.com_btn_bg_red);
			mTypeIcon.setBackgroundResource(R.drawable.rectangle_corner_red);
			mTypeIcon.setText(getResources().getString(R.string.distribute_text_robbing));
			// A getIsAppointment() value of 2 shows the appointment time on a blue tag. Any other
			// value shows the realtime label on a yellow tag.
			if (mergeArrayOrder.getIsAppointment() == 2) {
				if (mergeArrayOrder.getAppointmentTime().isEmpty()) {
					mTypeIconTime.setText("预约 notime");
				} else {
					// The appointment time is a string of whole seconds, multiplied by 1000 to
					// milliseconds for getFormatTimeHour. An empty string gets a fixed fallback
					// label instead, while a non-numeric one throws.
					mTypeIconTime.setText("预约"
							+ SysUtils.getFormatTimeHour(Long
									.valueOf(mergeArrayOrder.getAppointmentTime())
									* 1000));
				}
				mTypeIconTime.setBackgroundResource(R.drawable.rectangle_corner_real_blue);
				mBtnConfig.setBackgroundResource(R.drawable.com_btn_bg_red);
			} else {
				mTypeIconTime.setText(getResources().getString(R.string.distribute_text_realtime));
				mTypeIconTime.setBackgroundResource(R.drawable.rectangle_corner_yellow);
				mBtnConfig.setBackgroundResource(R.drawable.com_btn_bg_red);
			}
		} else {
			initViewNullValue();
		}
	}

	/**
	 * Binds a single DistributeOrder, or hands merge cards to mergeOrderUpdateUI. Rows 3 and 4 are
	 * hidden first because a single order has only a start and an end.
	 */
	private void updateUI() {
		if (mDistributeType == MutiOrderNotificationActivity.ORDER_TYPE_MERGE) {
			mergeOrderUpdateUI();
			return;
		}
		DistributeOrder distributeOrder = (DistributeOrder) mDistributeOrder;
		initViewHandle();
		mAddrDistance_3.setVisibility(View.GONE);
		mAddrTitle_E2.setVisibility(View.GONE);
		mAddrTitle_E3.setVisibility(View.GONE);
		mAddr_3.setVisibility(View.GONE);
		mAddr_4.setVisibility(View.GONE);
		mAddress_node_3.setVisibility(View.GONE);
		if (mDistributeOrder == null) {
			initViewNullValue();
		} else {
			// The order type string must parse as an integer. The BUY, SEND and EXPRESS branches
			// set the type text and node glyphs, and any other value leaves them as they were.
			int orderType = Integer.valueOf(distributeOrder.getOrderType());
			if (orderType == LocalResource.WORK_TYPE_BUY) {
				mType.setText(
						mContext.getResources().getString(R.string.work_buy));
				mAddrTitle_S.setText(
						mContext.getString(R.string.ttf_buy_small));
				mAddress_node_1.setText(
						getResources().getString(R.string.ttf_rabbit));
				mAddress_node_2.setText(
						getResources().getString(R.string.ttf_buy));
				mAddress_node_4.setText(
						getResources().getString(R.string.ttf_receive));
			} else if (orderType == LocalResource.WORK_TYPE_SEND) {
				mType.setText(
						mContext.getResources().getString(R.string.work_send));
				mAddrTitle_S.setText(
						mContext.getString(R.string.ttf_take_small));
				mAddress_node_1.setText(
						getResources().getString(R.string.ttf_rabbit));
				mAddress_node_2.setText(
						getResources().getString(R.string.ttf_take));
				mAddress_node_4.setText(
						getResources().getString(R.string.ttf_receive));
			} else if (orderType == LocalResource.WORK_TYPE_EXPRESS || orderType == LocalResource.WORK_TYPE_EXPRESS_PERSONAL) {
				mType.setText(
						mContext.getResources().getString(R.string.work_express));
				mAddrTitle_S.setText(
						mContext.getString(R.string.ttf_store_small));
				mAddress_node_1.setText(
						getResources().getString(R.string.ttf_rabbit));
				mAddress_node_2.setText(
						getResources().getString(R.string.ttf_take));
				mAddress_node_4.setText(
						getResources().getString(R.string.ttf_receive));
			}
			// Same charge layout as the merge card, but the price strings are used exactly as
			// received, without fomartDoubleZero.
			SpannableString spannableString;
			String charge = CurrencySymbolUtils.getSymbol(mContext)
					+ distributeOrder.getDetailServicePrice();
			int chargeLenth = charge.length();
			// Here the surcharge is left out only when getDetailSurcharge() equals the string "0".
			// Any other string is appended in orange, and a null one throws.
			if (!distributeOrder.getDetailSurcharge().equals("0")) {
				charge = CurrencySymbolUtils.getSymbol(mContext)
						+ distributeOrder.getDetailServicePrice() + " "
						+ "+" + distributeOrder.getDetailSurcharge();
				spannableString = new SpannableString(charge);
				spannableString.setSpan(new AbsoluteSizeSpan(getResources()
						.getDimensionPixelSize(R.dimen.text_size_micro)), 0, 1,
						0);
				int endLenth = charge.length();
				spannableString.setSpan(
						new ForegroundColorSpan(getResources().getColor(R.color.orange)),
						chargeLenth, endLenth,
						0);
			} else {
				spannableString = new SpannableString(charge);
				spannableString.setSpan(new AbsoluteSizeSpan(getResources()
						.getDimensionPixelSize(R.dimen.text_size_micro)), 0, 1,
						0);

			}
			TextView tvCharge = (TextView) findViewById(R.id.order_charge);
			tvCharge.setText(spannableString);

			mProductName.setText(distributeOrder.getName());
			// The first leg shows getNear() and the second the order's own distance, both with a
			// km suffix.
			mAddrDistance_1.setText(distributeOrder.getNear() + " km");
			mAddrTitle_E1.setText(
					getResources().getString(R.string.ttf_receive_small));
			mAddrDistance_2.setText(
					distributeOrder.getOrderDistance() + " km");
			// The same digit masking as on merge cards applies to both addresses.
			String sAddress = distributeOrder.getStartAddress()
					.replaceAll("[0-9]", "X");
			String eAddress = distributeOrder.getEndAddress()
					.replaceAll("[0-9]", "X");
			mAddr_1.setText(sAddress);
			mAddr_2.setText(eAddress);
			if (mSendby.equals("pull")) {
				((TextView) findViewById(R.id.distribute_from)).setText("( PL )");
			} else {
				((TextView) findViewById(R.id.distribute_from)).setText("( PH )");
			}
			if (distributeOrder.getRemark() != null
					&& distributeOrder.getRemark().length() > 0) {
				mNotice.setVisibility(View.VISIBLE);
				mNotice.setText(distributeOrder.getRemark());
			} else {
				mNotice.setText("");
				mNotice.setVisibility(View.GONE);
			}
			// Booking cards hide the button row and the source label, so no accept or cancel tap
			// is possible, and both distances turn orange.
			if (mDistributeType == MutiOrderNotificationActivity.ORDER_TYPE_BOOKING) {
				findViewById(R.id.lay_nor_btns).setVisibility(View.GONE);
				findViewById(R.id.distribute_from).setVisibility(View.GONE);

				mAddrDistance_1.setTextColor(
						getResources().getColor(R.color.orange));
				mAddrDistance_2.setTextColor(
						getResources().getColor(R.color.orange));
				if (distributeOrder.getRemark() != null
						&& distributeOrder.getRemark().length() > 0) {
					mNotice.setVisibility(View.VISIBLE);
					mNotice.setText(distributeOrder.getRemark());
				}

				mBtnConfig.setText(R.string.order_take_grab);
				mBtnConfig.setBackgroundResource(R.drawable.com_btn_bg_red);
				mTypeIcon.setBackgroundResource(R.drawable.rectangle_corner_red);
				mTypeIcon.setText(getResources().getString(R.string.distribute_text_robbing));
				// Booking cards always show the appointment tag, without checking an appointment
				// flag. An empty time falls back to a fixed label.
				if (distributeOrder.getAppointmentTime().isEmpty()) {
					mTypeIconTime.setText("预约notime");
				} else {
					mTypeIconTime.setText("预约"
							+ SysUtils
									.getFormatTimeHour(Long
											.valueOf(distributeOrder.getAppointmentTime())
											* 1000));
				}
				mTypeIconTime.setBackgroundResource(R.drawable.rectangle_corner_real_blue);
			} else if (mDistributeType == MutiOrderNotificationActivity.ORDER_TYPE_ROBBING) {
				mAddrDistance_1.setTextColor(
						getResources().getColor(R.color.red_light_2));
				mAddrDistance_2.setTextColor(
						getResources().getColor(R.color.red_light_2));
				if (distributeOrder.getRemark() != null
						&& distributeOrder.getRemark().length() > 0) {
					mNotice.setVisibility(View.VISIBLE);
					mNotice.setText(distributeOrder.getRemark());
				} else {
					mNotice.setText("");
					mNotice.setVisibility(View.GONE);
					findViewById(R.id.dash_line).setVisibility(View.VISIBLE);
				}
				mBtnConfig.setText(R.string.order_take_grab);
				mBtnConfig.setBackgroundResource(R.drawable.com_btn_bg_red);
				mTypeIcon.setBackgroundResource(R.drawable.rectangle_corner_red);
				mTypeIcon.setText(getResources().getString(R.string.distribute_text_robbing));
				// As on merge cards, a value of 2 selects the appointment tag. Here its text
				// starts with the appointment string resource.
				if (distributeOrder.getIsAppointmentTime() == 2) {
					if (distributeOrder.getAppointmentTime().isEmpty()) {
						mTypeIconTime.setText("预约:时间错误");
					} else {
						mTypeIconTime.setText(mContext
								.getString(R.string.appointment)
								+ SysUtils
										.getFormatTimeHour(Long
												.valueOf(distributeOrder.getAppointmentTime())
												* 1000));
					}
					mTypeIconTime.setBackgroundResource(R.drawable.rectangle_corner_real_blue);
				} else {
					mTypeIconTime.setText(getResources().getString(R.string.distribute_text_realtime));
					mTypeIconTime.setBackgroundResource(R.drawable.rectangle_corner_yellow);;
				}
			} else {
				// Every other type, including ORDER_TYPE_NORMAL, gets the blue accept-task button,
				// the blue dispatch tag and the realtime label.
				if (distributeOrder.getRemark() != null
						&& distributeOrder.getRemark().length() > 0) {
					mNotice.setVisibility(View.VISIBLE);
					mNotice.setText(distributeOrder.getRemark());
				} else {
					mNotice.setText("");
					mNotice.setVisibility(View.GONE);
					findViewById(R.id.dash_line).setVisibility(View.VISIBLE);
				}
				mBtnConfig.setText(R.string.accept_task);
				mBtnConfig.setBackgroundResource(R.drawable.com_btn_bg_blue);
				mTypeIcon.setBackgroundResource(R.drawable.rectangle_corner_blue);
				mTypeIcon.setText(getResources().getString(R.string.distribute_text));
				mTypeIconTime.setText(getResources().getString(R.string.distribute_text_realtime));
				mTypeIconTime.setBackgroundResource(R.drawable.rectangle_corner_yellow);
			}
		}
	}

	public void updateOrderTotal(String orderTotal) {
	}

	/**
	 * Any earlier timer is cancelled first, so two countdowns never drive the same button, and
	 * mState returns to TIMEDOWN.
	 */
	private void doCountDown() {
		if (mCountTimer != null) {
			mCountTimer.cancel();
		}
		mState = STATE_TIMEDOWN;
		// Runs 30 seconds and ticks once a second, rewriting the accept button text on each tick.
		mCountTimer = new CountDownTimer(30 * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				String strAccept;
				// The label depends on the type: normal cards say accept task, merge appointment
				// groups use the robbing-appointment text, and everything else uses the robbing
				// text.
				if (mDistributeType == MutiOrderNotificationActivity.ORDER_TYPE_NORMAL) {
					strAccept = mContext.getString(R.string.accept_task);
				} else if (mDistributeType == MutiOrderNotificationActivity.ORDER_TYPE_MERGE) {
					MergeDistributeData mergeArrayOrder = (MergeDistributeData) mDistributeOrder;
					if (mergeArrayOrder.getIsAppointment() == 2) {
						strAccept = mContext
								.getString(R.string.distribute_text_robbing_appointment);
					} else {
						strAccept = mContext
								.getString(R.string.distribute_text_robbing);
					}
				} else {
					strAccept = mContext
							.getString(R.string.distribute_text_robbing);
				}
				// Remaining seconds are truncated by integer division. For example, 12,400 ms left
				// gives the label followed by "(12)".
				String btn_text = strAccept + "("
						+ (millisUntilFinished / 1000) + ")";
				mBtnConfig.setText(btn_text);
			}

			@Override
			public void onFinish() {
				if (mContext != null) {
						// A normal order turns into a missed card. The miss icon shows, the accept
						// button becomes an acknowledgement, the cancel button is made unclickable
						// and drawn pressed, and the server is told the order was missed. The
						// reply to that report may change mState to MISS.
						if (mDistributeType == MutiOrderNotificationActivity.ORDER_TYPE_NORMAL) {
							mMissIcon.setVisibility(View.VISIBLE);
							mBtnConfig.setText(R.string.i_know);
							mBtnConfig.setBackgroundResource(R.drawable.com_btn_bg_4);
							mIsMissOrder = true;
							mState = STATE_INVALID;
							KMApplication app = KMApplication.getInstance();
							mBtnCancel.setClickable(false);
							mBtnCancel.setPressed(true);
							mBtnCancel.setTextColor(getResources().getColor(
									R.color.btn_background_press));
							ApiRequstAction.taskerMissedOrder(mRequestTag, mContext,
									((DistributeOrder) mDistributeOrder).getOrderId(),
									app.getToken(),
									reqMissedSuccessListener(),
									reqMissedErrorListener());
						} else if (mDistributeType == MutiOrderNotificationActivity.ORDER_TYPE_ROBBING) {
							// Robbing and merge cards are simply removed when time runs out, with
							// nothing sent to the server.
							cancleTimer();
							((MutiOrderNotificationActivity) mContext)
							.removeCurView();
						} else if (mDistributeType == MutiOrderNotificationActivity.ORDER_TYPE_MERGE) {
							cancleTimer();
							((MutiOrderNotificationActivity) mContext)
							.removeCurView();
						}
				}
			}
		};
		mCountTimer.start();
	}

	/**
	 * Reports this order as missed when the host asks, ignoring the reply. Cancelling the timer
	 * first keeps onFinish from sending a second report. Only valid for cards holding a
	 * DistributeOrder, since the data is cast to one.
	 */
	public void callMissOrder() {
		cancleTimer();
		KMLog.e("调用了Miss from callMissOrder");

		KMApplication app = KMApplication.getInstance();
		ApiRequstAction.taskerMissedOrder(mRequestTag, mContext,
				((DistributeOrder) mDistributeOrder).getOrderId(),
				app.getToken(),
				reqSuccessListenerNull(),
				reqErrorListenerNull());
	}

	/**
	 * Nulling the field lets the null checks elsewhere see that no timer runs, and makes repeat
	 * calls harmless.
	 */
	public void cancleTimer() {
		if (mCountTimer != null) {
			mCountTimer.cancel();
			mCountTimer = null;
		}
	}

	/**
	 * These no-op listeners serve requests whose reply is not used, such as the missed reports
	 * sent from callMissOrder and after a refused accept.
	 */
	public Response.Listener<JSONObject> reqSuccessListenerNull() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
			}
		};
	}

	public Response.ErrorListener reqErrorListenerNull() {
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
				try {
					// Other error codes go to ResponseErrorHander, and a malformed body is only
					// logged.
					if (response.getInt("error") == 0) {
						int state = response.getJSONObject("data").getInt("state");
						if (mContext != null) {
							KMApplication app = (KMApplication) mContext.getApplicationContext();
							app.getOnlineStatus();
							// A data state of 0 clears the application's online flag, sets
							// mIsChangeStatus and moves mState to MISS. Any non-zero state leaves
							// the flag alone and sets INVALID. The acknowledgement tap later reads
							// that flag to choose between finishWindows and removeCurView.
							boolean remoteState = state == 0 ? false : true;
							if (!remoteState) {
								mIsChangeStatus = true;
								mState = STATE_MISS;
								app.setOnlineStatus(remoteState);
							} else {
								mState = STATE_INVALID;
							}
							OrderDistributeCache.getInstance(
									KMApplication.getInstance(), KMApplication.getInstance().getUserID());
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

	public Response.Listener<JSONObject> reqSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					((MutiOrderNotificationActivity) mContext).dialogDismiss();
					if (mCountTimer != null) {
						mCountTimer.cancel();
					}
					// optInt with a default of -1 makes a missing or unparsable error field count
					// as a failure instead of throwing.
					if (response.optInt("error", -1) == 0) {
						mTaskerAccepte = TaskerOrderInfo.parse(response, false);
						// If parsing yields null, the card is left as it is, with the dialog
						// closed and the timer stopped.
						if (mTaskerAccepte != null) {
							mState = STATE_ACCEPT;
							((MutiOrderNotificationActivity) mContext).goOrderInfoActivity(mTaskerAccepte);
							// On success the order is recorded in OrderDistributeCache for the
							// current user. deleteOrder is called for the id, then a record with
							// the current time in milliseconds and "1" is added, and the history
							// is saved locally.
							OrderDistributeCache odc = OrderDistributeCache.getInstance(KMApplication.getInstance(),
									KMApplication.getInstance().getUserID());
							odc.deleteOrder(((DistributeOrder) mDistributeOrder).getOrderId());
							odc.addOrder(new OrderDistribute(((DistributeOrder) mDistributeOrder).getOrderId(),
									String.valueOf(System.currentTimeMillis()), "1"));
							odc.saveOrderHistoryLocal();
						}
					} else {
						// A refused accept turns the card into a missed card and sends a missed
						// report. Because mIsMissOrder becomes true, the next tap on the button
						// only dismisses the card.
						mState = STATE_INVALID;
						if (mContext != null) {
							if (mCountTimer != null) {
								mCountTimer.cancel();
							}
							mMissIcon.setVisibility(View.VISIBLE);
							mMissIcon.setBackgroundResource(R.drawable.general_order_tb_02);
							mBtnConfig.setText(R.string.i_know);
							mBtnConfig.setBackgroundResource(R.drawable.com_btn_bg_4);
							mIsMissOrder = true;
							KMApplication app = KMApplication.getInstance();
							KMLog.e("调用了Miss from reqSuccessListener");
							ApiRequstAction.taskerMissedOrder(mRequestTag, mContext,
									((DistributeOrder) mDistributeOrder).getOrderId(),
									app.getToken(),
									reqSuccessListenerNull(),
									reqErrorListenerNull());

						}
						// The server's error is handled after the card has been updated, using the
						// application context.
						ResponseErrorHander.handleError(response,
								mContext.getApplicationContext(), true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastMessage.show(mContext.getApplicationContext(), e.getMessage());
				}
			}
		};
	}

	/**
	 * A network failure only closes the dialog and shows a toast. mIsMissOrder stays false, so a
	 * further tap sends the accept again.
	 */
	public Response.ErrorListener reqErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				((MutiOrderNotificationActivity) mContext).dialogDismiss();
				error.getMessage();
				ToastMessage.show(mContext.getApplicationContext(), mContext
						.getResources().getString(R.string.erro_network));
			}
		};
	}

	public Response.Listener<JSONObject> reqDeliverySuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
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

	public Response.Listener<JSONObject> reqRejectSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// A successful reject reply removes the card and shows a toast without reading the
				// body, so any reply that reaches this listener counts as accepted.
				if (mContext != null) {
					cancleTimer();
					((MutiOrderNotificationActivity) mContext)
							.removeCurView();

					ToastMessage.show(
							mContext,
							mContext.getString(R.string.refuse_success)
									.toString());
				}
			}
		};
	}

	public Response.ErrorListener reqRejectErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed reject keeps the card and shows the network error toast.
				if (mContext != null) {
					ToastMessage.show(mContext, getResources().getString(
							R.string.erro_network));
				}
			}
		};
	}

	public Response.Listener<JSONObject> mergeOrderAcceptSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					((MutiOrderNotificationActivity) mContext).dialogDismiss();
					if (mCountTimer != null) {
						mCountTimer.cancel();
					}
					
					// Success parses the data object into a MergeOrder; if that is non-null, the
					// card is marked accepted and the group's details open. A refused accept calls
					// finish() on the host activity and toasts the server's err_msg, or an empty
					// string when absent.
					if(response.optInt("error", -1) == 0){
						MergeOrder mergeOrder= MergeOrder.parse(response.getJSONObject("data"));
						if(mergeOrder!=null){
							mState = STATE_ACCEPT;
							((MutiOrderNotificationActivity) mContext).goMergeOrderInfoActivity(mergeOrder);
						}
					}else{
						((MutiOrderNotificationActivity) mContext).finish();
						ToastMessage.show(KMApplication.getInstance(), response.optString("err_msg", ""),
								1);
					}
				} catch (JSONException e) {
					// A JSON error is only logged, and the host activity stays open.
					KMLog.d(e.toString());
				}
			}
		};
	}
}
