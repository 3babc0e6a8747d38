/*
 * Lists the orders kept in OrderRobbingCache in a pull-to-refresh list and trims that cache to
 * what the server still reports. The first reloadData call runs initView to find child views and
 * hook up listeners. requestDataLoader then drops expired entries and shows the rest right away.
 * It also sends their order ids to orderCheckCanAccept, whose reply decides which entries remain
 * in the adapter and the cache. An adapter has to be supplied through setAdapter beforehand, and
 * detaching from the window closes the loading dialog and cancels requests tagged TAG.
 */
package com.oblanix.tasker.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.tasker.KMApplication;
import com.oblanix.tasker.R;
import com.oblanix.tasker.commclass.OrderRobbingCache;
import com.oblanix.tasker.commclass.OrderRobbingDistribute;
import com.oblanix.tasker.network.ApiRequstAction;
import com.oblanix.tasker.network.Entity.DistributeOrder;
import com.oblanix.tasker.network.VolleyRequestUtil;
import com.oblanix.tasker.ui.activity.OrderPreviewActivity;
import com.oblanix.tasker.ui.activity.Robbing2Activity;
import com.oblanix.tasker.ui.adapter.RobListAdapter;
import com.oblanix.tasker.ui.dialog.CustomProgress;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RobbingView extends PullRefreshView {
	private static final String Tag = "RobbingView";
	
	/**
	 * Tag attached to the check request; onDetachedFromWindow cancels by this same value.
	 */
	private static final String TAG = "RobbingView";
	private int mCurPageIndex;
	private Context mContext = null;
	private RobListAdapter mAdapter;
	private ListView mListView;
	private TextView v_nodata;
	private View mHeadView;
	private View mProgress;
	private Dialog mDialog;
	/**
	 * Age limit given to deleteExpireOrder before each load.
	 */
	private static final int EXPIRE_TIME = 30;
	/**
	 * Cache snapshot from the latest requestDataLoader call; only these entries are matched
	 * against the server reply, and any order cached later waits for the next load.
	 */
	private List<OrderRobbingDistribute> mDistributeList;
	
	/***********
	 * 初始化函数
	 * 
	 */
	public RobbingView(Context context) {
		super(context);
		mContext = context;
	}

	public RobbingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	
	public RobListAdapter getAdapter() {
		return mAdapter;
	}

	public void setAdapter(RobListAdapter adapter) {
		// Must be set before reloadData, since the load path and reloadData call mAdapter without
		// checking for null.
		mAdapter = adapter;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Dismisses a dialog still showing and asks VolleyRequestUtil to cancel everything sent
		// under TAG.
		dialogDismiss();
		VolleyRequestUtil.cancelRequest(TAG);
	}

	/**
	 * 初始化View控件
	 */
	private void initView() {
		LayoutInflater.from(mContext);
		v_nodata = (TextView) findViewById(R.id.v_nodata);
		mListView = (ListView) findViewById(R.id.orderlist_rob);
		mHeadView = findViewById(R.id.list_head);
		if (mAdapter != null) {
			mAdapter.resetData();
			mListView.setAdapter(mAdapter);
		}
		mListView.setOnItemClickListener(itemClickListener);
		mCurPageIndex = 1;
		mProgress = findViewById(R.id.Progress);
		setOnHeaderRefreshListener(new OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullRefreshView view) {
				mCurPageIndex = 1;
				requestDataLoader();
			}
		});
		setOnFooterRefreshListener(new OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(PullRefreshView view) {
				mCurPageIndex++;
				requestDataLoader();
			}
		});
		setErroReLoadListener(new ErroReLoadListener() {

			@Override
			public void onErroReLoadListener() {
				mListView.setVisibility(View.VISIBLE);
				reloadData();
			}
		});
		setFooterVisible(false);
		setHeaderVisible(false);
		mProgress.setVisibility(View.VISIBLE);
		requestDataLoader();
		mHeadView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mHeadView.setVisibility(View.GONE);
				//清除一览页面上的new图标
				((Robbing2Activity) mContext).clearBadgeNum(0);
				reloadData();
			}
		});
	}

	/**
     * 设置列表头部的显示状态
     * @param isVisible
     */
	public void setHeadViewVisible(int isVisible) {
		// Expects a View visibility constant; works only after the first reloadData, because
		// mHeadView is looked up in initView.
		mHeadView.setVisibility(isVisible);
	}
	
	/**
	 * 重新加载数据
	 */
	public void reloadData() {
		// A null mProgress means initView has not run yet, so the first call sets everything up
		// and loads; later calls reset the adapter, return to page 1 and load.
		if (mProgress == null) {
			initView();
		} else {
			mAdapter.resetData();
			mProgress.setVisibility(View.VISIBLE);
			mCurPageIndex = 1;
			requestDataLoader();
		}
	}
	/**
	 * 从服务器端加载数据
	 */
	private void requestDataLoader() {
		// Loading is signalled by the dialog below, so the inline progress view is hidden straight
		// away.
		mProgress.setVisibility(View.GONE);
		// 从cache中读取所有抢到的单子，和服务器进行check
		OrderRobbingCache orderRobbingCache = OrderRobbingCache.getInstance(KMApplication.getInstance());
		//删除过期订单
		orderRobbingCache.deleteExpireOrder(EXPIRE_TIME);
		mDistributeList = orderRobbingCache.getOrderDistributeList();
		String ids = "";
		// Each cached order is listed immediately while its id joins a comma list: orders A and B
		// give "A,B".
		for (OrderRobbingDistribute orderRobbing : mDistributeList) {
			mAdapter.put(orderRobbing.getDistributeOrder());
			if (ids.length() == 0) {
				ids = orderRobbing.getOrderId();
			} else {
				ids = ids + "," + orderRobbing.getOrderId();
			}
		}
		if (mAdapter.getCount() > 0) {
			v_nodata.setVisibility(View.GONE);
		} else {
			v_nodata.setVisibility(View.VISIBLE);
		}

		mAdapter.notifyDataSetChanged();

		//从服务器端取得最新数据,和本地存储的数据同步
		mDialog = CustomProgress.show(mContext, mContext.getString(R.string.loading), false, null);
		ApiRequstAction.orderCheckCanAccept(TAG, mContext, ids, 
				KMApplication.getInstance().getToken(), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					dialogDismiss();
					// getInt, getJSONArray and getString all run before resetData, so a
					// JSONException leaves the rows taken from the cache on screen and is only
					// logged.
					int error = response.getInt("error");
					if (error == 0) {
						if (mAdapter != null) {
							JSONArray jsonData = response.getJSONArray("data");
							List<String> ids = new ArrayList<String>();
							for (int i = 0; i < jsonData.length(); i++) {
								ids.add(jsonData.getString(i));
							}
							
							mAdapter.resetData();
							//需要对cache进行check,将已经接了的订单从cache中删除
							OrderRobbingCache orderRobbingCache = OrderRobbingCache.getInstance(KMApplication.getInstance());
							// Iterates a copy, so the loop is not affected if deleteOrder changes
							// the list the cache handed out. Example: sent "A,B,C", data ["B"]; A
							// and C are removed from the cache and only B stays listed.
							List<OrderRobbingDistribute> tempDistributeList = new ArrayList<OrderRobbingDistribute>(mDistributeList);
							for (OrderRobbingDistribute orderRobbing : tempDistributeList) {
								if (false == ids.contains(orderRobbing.getOrderId())) {
									orderRobbingCache.deleteOrder(orderRobbing.getOrderId());
								} else {
									mAdapter.put(orderRobbing.getDistributeOrder());
								}
							}
							if (mAdapter.getCount() > 0) {
								v_nodata.setVisibility(View.GONE);
							} else {
								v_nodata.setVisibility(View.VISIBLE);
							}
							mAdapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					Log.d(TAG, e.toString());
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On a network failure only the dialog closes; the cached rows stay listed and
				// nothing is removed from the cache.
				dialogDismiss();
			}
		});
	}
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		}

	};
	
	/**
	 * Opens OrderPreviewActivity for the adapter row at position with the order and an appeal flag
	 * of 1. position must index mAdapter's own rows, and a null row still starts the activity,
	 * only without extras.
	 */
	private void goOrderInfoActivity(int position) {
		Intent intent = new Intent(mContext, OrderPreviewActivity.class);
		DistributeOrder orderInfo = (DistributeOrder) mAdapter.getItem(position);
		if (orderInfo != null) {
			intent.putExtra("orderInfo", orderInfo);
			intent.putExtra("appeal", 1);
		}
		mContext.startActivity(intent);
	}
	
	private void dialogDismiss() {
		// mDialog is nulled after dismissing, so later calls from the callbacks or
		// onDetachedFromWindow find nothing to close.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			mDialog = null;
		}
	}
}
