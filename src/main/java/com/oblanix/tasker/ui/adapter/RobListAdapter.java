/*
 * Turns a list of DistributeOrder entries into rows a courier can claim, and sends the claim to
 * the server when a row's button is tapped. Orders are added with put and cleared with resetData.
 * getView binds each order into a recycled row and takes the button's enabled state from
 * OrderRobbingCache. Every row's button uses the one shared listener, which reads the order id
 * stored on the button and posts the claim through ApiRequstAction.orderAccept. On the reply it
 * updates the cache and calls notifyDataSetChanged so the row is redrawn, and a successful reply
 * that parses also opens OrderWorkingActivity through goOrderInfoActivity.
 */
package com.oblanix.tasker.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.tasker.KMApplication;
import com.oblanix.tasker.R;
import com.oblanix.tasker.city.CurrencySymbolUtils;
import com.oblanix.tasker.commclass.OrderRobbingCache;
import com.oblanix.tasker.common.ResponseErrorHander;
import com.oblanix.tasker.common.SysUtils;
import com.oblanix.tasker.common.ToastMessage;
import com.oblanix.tasker.network.ApiRequstAction;
import com.oblanix.tasker.network.Entity.DistributeOrder;
import com.oblanix.tasker.network.Entity.TaskerOrderInfo;
import com.oblanix.tasker.ui.activity.OrderWorkingActivity;
import com.oblanix.tasker.ui.dialog.CustomProgress;
import com.oblanix.tasker.ui.view.IconfontTextView;
import com.oblanix.tasker.config.LocalResource;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抢单适配器
 * 
 */
public class RobListAdapter extends BaseAdapter implements Filterable {

	/**
	 * Log tag used by goOrderInfoActivity when it is handed a null order.
	 */
	private String Tag = "RobListAdapter";

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Backing rows in display order. put and resetData change this list without calling
	 * notifyDataSetChanged, so callers must call it themselves for the list to redraw.
	 */
	private List<DistributeOrder> mCurrentList = new ArrayList<DistributeOrder>();

	private String mTag;
	/**
	 * Progress dialog for the claim in flight. Each tap replaces it, and both response callbacks
	 * dismiss whichever dialog is stored here at that moment.
	 */
	CustomProgress mLoadingDialog;
	private String LastStatue;

	public void setLastStatue(String str) {
		LastStatue = str;
	}

	/**
	 * tag is passed unchanged as the first argument of every orderAccept request made from this
	 * adapter.
	 */
	public RobListAdapter(Context context, String tag) {
		this.mContext = context;

		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mTag = tag;
	}

	public void put(DistributeOrder order) {
		mCurrentList.add(order);
	}

	@Override
	public int getCount() {
		return mCurrentList.size();
	}

	@Override
	public Object getItem(int position) {
		return mCurrentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they are not stable across put or resetData.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rView = null;
		ItemHolder holder = null;
		// On first use the row is inflated and its child views are cached in an ItemHolder stored
		// as the view tag. Recycled rows skip the lookups and read the holder back.
		if (convertView == null) {
			holder = new ItemHolder();
			rView = mInflater.inflate(R.layout.rob_order_view, null);

			holder.type = (TextView) rView.findViewById(R.id.order_type);
			holder.typeicon = (TextView) rView
					.findViewById(R.id.order_type_icon);
			holder.typeiconTime = (TextView) rView
					.findViewById(R.id.order_type_icon_time);
			holder.productName = (TextView) rView
					.findViewById(R.id.order_product_name);
			holder.notice = (TextView) rView.findViewById(R.id.order_notice);

			holder.addrDistance_1 = (TextView) rView
					.findViewById(R.id.address_distance_1);
			holder.addrDistance_2 = (TextView) rView
					.findViewById(R.id.address_distance_2);
			holder.addrDistance_3 = (TextView) rView
					.findViewById(R.id.address_distance_3);

			holder.address_node_1 = (IconfontTextView) rView
					.findViewById(R.id.address_node_1);
			holder.address_node_2 = (IconfontTextView) rView
					.findViewById(R.id.address_node_2);
			holder.address_node_3 = (IconfontTextView) rView
					.findViewById(R.id.address_node_3);
			holder.address_node_4 = (IconfontTextView) rView
					.findViewById(R.id.address_node_4);

			holder.addrTitle_s = (IconfontTextView) rView
					.findViewById(R.id.address_title_1);
			holder.addrTitle_e1 = (IconfontTextView) rView
					.findViewById(R.id.address_title_2);
			holder.addrTitle_e2 = (IconfontTextView) rView
					.findViewById(R.id.address_title_3);
			holder.addrTitle_e3 = (IconfontTextView) rView
					.findViewById(R.id.address_title_4);

			holder.bgtop = (View) rView.findViewById(R.id.lay_top);

			holder.charge = (TextView) rView.findViewById(R.id.order_charge);
			holder.dashLine = (ImageView) rView.findViewById(R.id.dash_line);
			holder.acceptOrder = (TextView) rView
					.findViewById(R.id.accept_order);

			holder.addr_1 = (TextView) rView.findViewById(R.id.address_1);
			holder.addr_2 = (TextView) rView.findViewById(R.id.address_2);
			holder.addr_3 = (TextView) rView.findViewById(R.id.address_3);
			holder.addr_4 = (TextView) rView.findViewById(R.id.address_4);

			rView.setTag(holder);
		} else {
			rView = convertView;
			holder = (ItemHolder) rView.getTag();
		}

		// A recycled row keeps whatever the previous order set, so the extra address parts are
		// hidden and every node and distance is reset to gray before binding. Nothing below makes
		// the hidden views visible again, so rows show only the start and end addresses.
		holder.addrDistance_3.setVisibility(View.GONE);
		holder.addrTitle_e2.setVisibility(View.GONE);
		holder.addrTitle_e3.setVisibility(View.GONE);
		holder.addr_3.setVisibility(View.GONE);
		holder.addr_4.setVisibility(View.GONE);
		holder.address_node_3.setVisibility(View.GONE);

		holder.address_node_1.setTextColor(mContext.getResources().getColor(
				R.color.gray_dark));
		holder.address_node_2.setTextColor(mContext.getResources().getColor(
				R.color.gray_dark));
		holder.address_node_3.setTextColor(mContext.getResources().getColor(
				R.color.gray_dark));
		holder.address_node_4.setTextColor(mContext.getResources().getColor(
				R.color.gray_dark));

		holder.addrDistance_1.setTextColor(mContext.getResources().getColor(
				R.color.gray_dark));
		holder.addrDistance_2.setTextColor(mContext.getResources().getColor(
				R.color.gray_dark));
		holder.addrDistance_3.setTextColor(mContext.getResources().getColor(
				R.color.gray_dark));

		DistributeOrder distributeOrder = mCurrentList.get(position);

		holder.acceptOrder
				.setBackgroundResource(R.drawable.com_btn_bg_red);
		// The order id is stored on the button under R.string.tag_order, which is how the shared
		// myListener knows which order was tapped.
		holder.acceptOrder.setTag(R.string.tag_order,
				distributeOrder.getOrderId());

		holder.acceptOrder.setOnClickListener(myListener);
		// An order missing from OrderRobbingCache is shown as already taken, with its button
		// disabled. The click handler deletes an order from the cache after most replies, so after
		// the refresh its row falls into this disabled state.
		boolean exist = OrderRobbingCache.getInstance(mContext)
				.checkOrderExist(distributeOrder.getOrderId());
		if (!exist) {
			holder.acceptOrder.setEnabled(false);
			holder.acceptOrder.setText(mContext.getString(R.string.robbed));
		} else {
			holder.acceptOrder.setEnabled(true);
			// A value of 2 marks a scheduled order and picks the appointment wording; any other
			// value uses the plain label.
			if (distributeOrder.getIsAppointmentTime() == 2) // 预约
			{
				holder.acceptOrder.setText(mContext
						.getString(R.string.distribute_text_robbing_appointment));
			} else {
				holder.acceptOrder.setText(mContext
						.getString(R.string.distribute_text_robbing));
			}
		}

		// 订单类型文字和订单类型图标中的字体根据订单的类型相应得改变
		int orderType = Integer.valueOf(distributeOrder.getOrderType());
		// Each branch sets the type label, the start title icon and three route icons. The send
		// type and both express types use the take icon for node 2, while the buy type uses the
		// buy icon. A type matching none of the branches leaves these views unchanged.
		if (orderType == LocalResource.WORK_TYPE_BUY) {
			holder.type.setText(mContext.getResources().getString(
					R.string.work_buy));
			holder.addrTitle_s.setText(mContext
					.getString(R.string.ttf_buy_small));

			holder.address_node_1.setText(mContext.getResources().getString(
					R.string.ttf_rabbit));
			holder.address_node_2.setText(mContext.getResources().getString(
					R.string.ttf_buy));
			holder.address_node_4.setText(mContext.getResources().getString(
					R.string.ttf_receive));

		} else if (orderType == LocalResource.WORK_TYPE_SEND) {
			holder.type.setText(mContext.getResources().getString(
					R.string.work_send));
			holder.addrTitle_s.setText(mContext
					.getString(R.string.ttf_take_small));

			holder.address_node_1.setText(mContext.getResources().getString(
					R.string.ttf_rabbit));
			holder.address_node_2.setText(mContext.getResources().getString(
					R.string.ttf_take));
			holder.address_node_4.setText(mContext.getResources().getString(
					R.string.ttf_receive));

		} else if (orderType == LocalResource.WORK_TYPE_EXPRESS || orderType == LocalResource.WORK_TYPE_EXPRESS_PERSONAL) {
			holder.type.setText(mContext.getResources().getString(
					R.string.work_express));
			holder.addrTitle_s.setText(mContext
					.getString(R.string.ttf_store_small));

			holder.address_node_1.setText(mContext.getResources().getString(
					R.string.ttf_rabbit));
			holder.address_node_2.setText(mContext.getResources().getString(
					R.string.ttf_take));
			holder.address_node_4.setText(mContext.getResources().getString(
					R.string.ttf_receive));

		}

		// chargeLenth keeps the length of the formatted base price, which marks where the
		// surcharge suffix starts.
		String charge = CurrencySymbolUtils.getSymbolFromat(mContext,
				distributeOrder.getDetailServicePrice());
		int chargeLenth = charge.length();
		SpannableString spannableString = null;
		// The surcharge is compared as text, so only the exact string "0" counts as none.
		// Otherwise " +surcharge" is appended and coloured orange from chargeLenth to the end. For
		// example, if the formatted price is 4 characters and the surcharge is "5", the text is 7
		// characters and indices 4 to 7 cover " +5".
		if (!distributeOrder.getDetailSurcharge().equals("0")) {
			charge = CurrencySymbolUtils.getSymbolFromat(mContext,
					distributeOrder.getDetailServicePrice())
					+ " +"
					+ distributeOrder.getDetailSurcharge();

			spannableString = new SpannableString(charge);
			int startLenth = 0;
			// In both branches only the first character is shrunk to text_size_micro.
			spannableString.setSpan(new AbsoluteSizeSpan(mContext
					.getResources().getDimensionPixelSize(
							R.dimen.text_size_micro)), startLenth, 1,
					0);

			int endLenth = charge.length();
			spannableString
					.setSpan(
							new ForegroundColorSpan(mContext.getResources()
									.getColor(R.color.orange)), chargeLenth,
							endLenth, 0);

		} else {

			spannableString = new SpannableString(charge);
			int startLenth = 0;
			spannableString.setSpan(new AbsoluteSizeSpan(mContext
					.getResources().getDimensionPixelSize(
							R.dimen.text_size_micro)), startLenth, 1,
					0);
		}

		// 设置距离
		holder.addrDistance_1.setText(distributeOrder.getNear() + " km");// 骑手到发货地

		holder.addrTitle_e1.setText(mContext.getResources().getString(
				R.string.ttf_receive_small));

		holder.addrDistance_2.setText(distributeOrder.getOrderDistance()
				+ " km");// 发货地到收货地

		holder.charge.setText(spannableString);

		// 设置商品名
		holder.productName.setText(distributeOrder.getName());

		// 设置地址
		String sAddress = distributeOrder.getStartAddress().replaceAll(
				"[0-9]", "X");
		String eAddress = distributeOrder.getEndAddress().replaceAll("[0-9]",
				"X");

		// Both addresses had every digit replaced by X just above, so "Room 12" is shown as "Room
		// XX".
		holder.addr_1.setText(sAddress);
		holder.addr_2.setText(eAddress);

		// 判断有没有备注
		if (distributeOrder.getRemark() != null
				&& distributeOrder.getRemark().length() > 0) {
			// A non-empty remark replaces the dashed divider. Without one, the notice is cleared
			// and hidden and the divider comes back, so a recycled row never keeps an old remark.
			holder.notice.setVisibility(View.VISIBLE);
			holder.notice.setText(distributeOrder.getRemark());

			holder.dashLine.setVisibility(View.GONE);
		} else {
			holder.notice.setText("");
			holder.notice.setVisibility(View.GONE);
			holder.dashLine.setVisibility(View.VISIBLE);
		}

		holder.typeicon.setBackgroundResource(R.drawable.rectangle_corner_red);

		holder.typeicon.setText(mContext
				.getResources()
				.getString(R.string.distribute_text_robbing));

		// The appointment time is a string of seconds. Long.valueOf reads it and it is multiplied
		// by 1000 into milliseconds for SysUtils.getFormatTimeHour, so "1700000000" becomes
		// 1700000000000. An empty string shows a fixed error text instead, and a non-numeric one
		// throws NumberFormatException.
		if (distributeOrder.getIsAppointmentTime() == 2) { // 预约
			if (distributeOrder.getAppointmentTime().isEmpty()) {
				holder.typeiconTime.setText("预约:错误,请检查时间");
			} else {
				holder.typeiconTime.setText(
						mContext.getResources().getString(
								R.string.appointment)
								+ SysUtils.getFormatTimeHour(Long
										.valueOf(
												distributeOrder
														.getAppointmentTime())
										.longValue() * 1000));
			}
			holder.typeiconTime
					.setBackgroundResource(R.drawable.rectangle_corner_real_blue);
		} else {
			holder.typeiconTime.setText(mContext.getResources().getString(
					R.string.distribute_text_realtime));
			holder.typeiconTime
					.setBackgroundResource(R.drawable.rectangle_corner_yellow);
		}

		return rView;
	}

	public void resetData() {
		mCurrentList.clear();
	}

	@Override
	public Filter getFilter() {
		// Returns null, so callers of getFilter get no Filter to run.
		return null;
	}

	/**
	 * View lookups for one row, created once per inflated view and kept as that view's tag.
	 */
	private class ItemHolder {
		TextView type;
		private TextView typeicon;
		private TextView typeiconTime;
		TextView productName;
		TextView notice;

		TextView addrDistance_1;
		TextView addrDistance_2;
		TextView addrDistance_3;

		IconfontTextView address_node_1;
		IconfontTextView address_node_2;
		IconfontTextView address_node_3;
		IconfontTextView address_node_4;

		IconfontTextView addrTitle_s;
		IconfontTextView addrTitle_e1;
		IconfontTextView addrTitle_e2;
		IconfontTextView addrTitle_e3;

		View bgtop;
		TextView charge;
		ImageView dashLine;
		TextView acceptOrder;

		TextView addr_1;
		TextView addr_2;
		TextView addr_3;
		TextView addr_4;

	}

	/**
	 * This single listener is shared by every row's accept button.
	 */
	View.OnClickListener myListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			final String orderId = (String) v
					.getTag(R.string.tag_order);
			KMApplication app = KMApplication
					.getInstance();
			// A courier who is offline only gets a toast, and no request is sent.
			if (!app.getOnlineStatus()) {
				ToastMessage.show(app,
						mContext.getString(R.string.online_first),
						1);
			} else {
				// The progress dialog stays up until one of the two callbacks below dismisses it.
				mLoadingDialog = CustomProgress.show(mContext, mContext
						.getString(R.string.wait_for_system_confirmation),
						false, null);
				ApiRequstAction.orderAccept(mTag, mContext, orderId,
						app.getLocationLon(), app.getLocationLat(),
						app.getToken(), new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject jsonObject) {
								if (mLoadingDialog != null) {
									mLoadingDialog.dismiss();
								}
								TaskerOrderInfo mTaskerAccepte = null;

								try {
									// A missing "error" key reads as -1, so only an explicit 0
									// counts as success. On success the order is removed from the
									// cache and the list refreshed, which redraws its row as
									// taken.
									if (jsonObject.optInt("error", -1) == 0) {
										mTaskerAccepte = TaskerOrderInfo
												.parse(jsonObject, false);
										if (mTaskerAccepte != null) {
											// The activity is started only when parse returns a
											// non-null order; the cache is cleared either way.
											goOrderInfoActivity(mTaskerAccepte);
										}
										OrderRobbingCache.getInstance(mContext)
												.deleteOrder(orderId);
										notifyDataSetChanged();

									} else {
										// If "err_msg" is missing, getString throws and the catch
										// below shows the exception message. Code 20061 disables
										// the tapped button and then falls through to the general
										// handling. Code 20193 only shows the server message and
										// returns, leaving the order in the cache and its button
										// active. Every other code goes to ResponseErrorHander and
										// removes the order from the cache.
										int errCode = 0;
										errCode = jsonObject.optInt("error", 0);
										String errMsg = jsonObject
												.getString("err_msg");
										if (errCode == 20061) {
											v.setEnabled(false);
										} else if (errCode == 20193) {
											ToastMessage.show(mContext,
													errMsg,
													1);
											return;
										}
										ResponseErrorHander
												.handleError(
														jsonObject,
														mContext.getApplicationContext(),
														true);
										OrderRobbingCache.getInstance(mContext)
												.deleteOrder(orderId);
										notifyDataSetChanged();
									}
								} catch (JSONException e) {
									e.printStackTrace();
									ToastMessage.show(mContext.getApplicationContext(), e.getMessage());
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError volleyError) {
								// Network failures dismiss the dialog and show a generic
								// network-error toast. The cache is untouched, so the order stays
								// claimable.
								if (mLoadingDialog != null) {
									mLoadingDialog.dismiss();
								}
								volleyError.getMessage();
								ToastMessage.show(
										mContext.getApplicationContext(),
										mContext.getString(R.string.erro_network));
							}

						});
			}

		}
	};

	/**
	 * A null order only logs an error and starts nothing. Otherwise OrderWorkingActivity receives
	 * "fromList" as false and the order under "orderInfo".
	 */
	public void goOrderInfoActivity(TaskerOrderInfo mTaskerOrder) {
		Intent intent = new Intent(mContext, OrderWorkingActivity.class);
		if (mTaskerOrder == null) {
			Log.e(Tag, "order info is null !");
		} else {
			intent.putExtra("fromList", false);
			intent.putExtra("orderInfo", mTaskerOrder);
			mContext.startActivity(intent);
		}

	}
}
