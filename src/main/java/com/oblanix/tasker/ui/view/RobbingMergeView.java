/*
 * Shows the order groups kept in OrderMergeDistributeCache in a pull-to-refresh list and prunes
 * that cache against the server. Nothing is wired until reloadData is first called, which runs
 * initView to find child views, attach listeners and start a load. Each load goes through
 * requestDataLoader: it drops expired entries, lists the remaining groups at once, then sends
 * their group ids to mergeOrderCheckCanAccept. The reply decides which groups stay in both the
 * adapter and the cache. An adapter must be supplied through setAdapter first, and detaching
 * closes the loading dialog and cancels requests sent under TAG.
 */
package com.oblanix.tasker.ui.view;

import android.app.Dialog;
import android.content.Context;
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
import com.oblanix.tasker.commclass.OrderMergeDistribute;
import com.oblanix.tasker.commclass.OrderMergeDistributeCache;
import com.oblanix.tasker.network.ApiRequstAction;
import com.oblanix.tasker.network.VolleyRequestUtil;
import com.oblanix.tasker.ui.activity.Robbing2Activity;
import com.oblanix.tasker.ui.adapter.RobMergeListAdapter;
import com.oblanix.tasker.ui.dialog.CustomProgress;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RobbingMergeView extends PullRefreshView {

	private static final String TAG = "RobbingMergeView";
	/**
	 * Age limit handed to the cache's deleteExpireOrder before every load; its unit is whatever
	 * that method uses.
	 */
	private static final int EXPIRE_TIME = 30;
	private int mCurPageIndex;
	private Context mContext = null;
	private RobMergeListAdapter mAdapter;
	private ListView mListView;
	private TextView v_nodata;
	private View mHeadView;
	private View mProgress;
	private Dialog mDialog;
	/**
	 * Snapshot of the cache taken by requestDataLoader; the response callback checks only these
	 * entries, so groups added to the cache after the request was sent appear on the next load.
	 */
	private List<OrderMergeDistribute> mDistributeList;
	
	/***********
	 * 初始化函数
	 * 
	 */
	public RobbingMergeView(Context context) {
		super(context);
		mContext = context;
	}

	public RobbingMergeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	
	public RobMergeListAdapter getAdapter() {
		return mAdapter;
	}

	/**
	 * Call this before the first reloadData: requestDataLoader and the else branch of reloadData
	 * use mAdapter without a null check.
	 */
	public void setAdapter(RobMergeListAdapter adapter) {
		mAdapter = adapter;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Closes any loading dialog and asks VolleyRequestUtil to cancel requests tagged TAG, the
		// tag every request in this class is sent with.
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
				// 清除一览页面上的new图标
				((Robbing2Activity) mContext).clearBadgeNum(1);
				reloadData();
			}
		});
	}

	/**
     * 设置列表头部的显示状态
     * @param isVisible
     */
	public void setHeadViewVisible(int isVisible) {
		// Takes a View visibility constant such as View.VISIBLE or View.GONE; mHeadView exists
		// only after reloadData has run initView once.
		mHeadView.setVisibility(isVisible);
	}
	
	/**
	 * 重新加载数据
	 */
	public void reloadData() {
		// mProgress stays null until initView runs, so the first call wires the views and loads,
		// and each later call clears the adapter and loads again.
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
		// The inline progress view is hidden at once; the modal dialog shown below marks the
		// server check instead.
		mProgress.setVisibility(View.GONE);
		// 从cache中读取所有已经拼单成功的单，和服务器进行check
		OrderMergeDistributeCache mergeCache = OrderMergeDistributeCache.getInstance(KMApplication.getInstance());
		// 删除过期订单
		mergeCache.deleteExpireOrder(EXPIRE_TIME);
		mDistributeList = mergeCache.getOrderDistributeList();
		String ids = "";
		// Cached groups are listed before the server answers, while their ids are joined with
		// commas and no leading comma: groups g1, g2, g3 give "g1,g2,g3".
		for (OrderMergeDistribute mergeDistribute : mDistributeList) {
			mAdapter.put(mergeDistribute.getMergeArrayOrder());
			if (ids.length() == 0) {
				ids = mergeDistribute.getGroupId();
			} else {
				ids = ids + "," + mergeDistribute.getGroupId();
			}
		}
		if (mAdapter.getCount() > 0) {
			v_nodata.setVisibility(View.GONE);
		} else {
			v_nodata.setVisibility(View.VISIBLE);
		}

		mAdapter.notifyDataSetChanged();

		// 从服务器端取得最新数据,和本地存储的数据同步
		mDialog = CustomProgress.show(mContext,
				mContext.getString(R.string.loading), false, null);
		ApiRequstAction.mergeOrderCheckCanAccept(TAG, mContext, ids,
				KMApplication.getInstance().getToken(),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							dialogDismiss();
							// Every JSON read that can throw comes before resetData, so a
							// malformed reply leaves the cache-filled rows in place and is only
							// logged.
							int error = response.getInt("error");
							if (error == 0) {
								if (mAdapter != null) {
									JSONArray jsonData = response
											.getJSONArray("data");
									List<String> ids = new ArrayList<String>();
									for (int i = 0; i < jsonData.length(); i++) {
										ids.add(jsonData.getString(i));
									}

									mAdapter.resetData();
									// 需要对cache进行check,将已经接了的订单从cache中删除
									OrderMergeDistributeCache mergeCache = OrderMergeDistributeCache
											.getInstance(KMApplication.getInstance());
									// Loops over a copy so the iteration does not depend on
									// whether deleteOrder edits the list the cache returned.
									// Example: sent "g1,g2,g3", data ["g1","g3"]; g2 is deleted
									// from the cache and only g1 and g3 are listed.
									List<OrderMergeDistribute> tempDistributeList = new ArrayList<OrderMergeDistribute>(
											mDistributeList);
									for (OrderMergeDistribute mergeDistribute : tempDistributeList) {
										if (false == ids.contains(mergeDistribute.getGroupId())) {
											mergeCache.deleteOrder(mergeDistribute.getGroupId());
										} else {
											mAdapter.put(mergeDistribute.getMergeArrayOrder());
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
						// A failed request only closes the dialog; the rows filled from the cache
						// stay and the cache is not pruned.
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
	 * Clearing mDialog after dismissing makes repeated calls from both callbacks and
	 * onDetachedFromWindow do nothing more.
	 */
	private void dialogDismiss() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			mDialog = null;
		}
	}
}
