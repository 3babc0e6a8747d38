/*
 * Shows one paged list of orders, fetched with list type "2", inside a pull-to-refresh container.
 * The host sets an OrderListAdapter and calls reloadData; the first call binds views and
 * listeners, and later calls restart from page 1. Replies for page 1 replace the adapter rows and
 * later pages append, with the footer shown only while the reply reports another page. Failed
 * later pages step the index back so a retry asks for the same page. Tapping a row opens the order
 * preview with the order and an "appeal" extra.
 */
package com.oblanix.tasker.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.tasker.KMApplication;
import com.oblanix.tasker.R;
import com.oblanix.tasker.common.ResponseErrorHander;
import com.oblanix.tasker.common.ToastMessage;
import com.oblanix.tasker.network.ApiRequstAction;
import com.oblanix.tasker.network.URLs;
import com.oblanix.tasker.network.Entity.TaskerOrderInfo;
import com.oblanix.tasker.network.Entity.TaskerOrderInfoList;
import com.oblanix.tasker.network.VolleyRequestUtil;
import com.oblanix.tasker.ui.activity.OrderPreviewActivity;
import com.oblanix.tasker.ui.adapter.OrderListAdapter;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TabViewFinish extends PullRefreshView {
	/**
	 * Tag on this view's requests, used by onDetachedFromWindow to cancel those still pending.
	 */
	private final static String TAG = "TabViewFinish";
	private Context mContext;

	private ListView mListView;

	/**
	 * Must be set through setAdapter before the first reloadData; initView attaches it only when
	 * it is non-null.
	 */
	private OrderListAdapter mAdapter;

	// 当前页码
	private int mCurPageIndex;

	private Dialog mDialog;

	/**
	 * Null until the first reloadData, which uses that to run initView once.
	 */
	private View mProgress;
	
	private TextView v_nodata;


	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			goOrderInfoActivity(position);
		}
	};

	public TabViewFinish(Context context) {
		super(context);
		this.mContext = context;
	}

	public TabViewFinish(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	public void setAdapter(OrderListAdapter adapter) {
		this.mAdapter = adapter;
	}
	
	public OrderListAdapter getAdapter(){
		return mAdapter;
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Cancels requests still pending under TAG so their listeners do not touch this detached
		// view.
		VolleyRequestUtil.cancelRequest(TAG);
	}

	/**
	 * 产生事件
	 */
	private void initView() {
		LayoutInflater.from(mContext);

		// Binds child views and listeners once, then shows progress and requests page 1.
		v_nodata = (TextView) findViewById(R.id.v_nodata);

		mListView = (ListView) findViewById(R.id.orderlist_finish);

		if (mAdapter != null) {
			mAdapter.resetData();
			mListView.setAdapter(mAdapter);
		}
		mListView.setOnItemClickListener(itemClickListener);

		mCurPageIndex = 1;
		
		mProgress = findViewById(R.id.Progress);

		// 下拉刷新
		super.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullRefreshView view) {
				// Pull-down goes back to page 1 so the reply replaces every row.
				mCurPageIndex = 1;
				requestDataLoader();
			}
		});

		super.setOnFooterRefreshListener(new OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(PullRefreshView view) {
				// Pull-up moves to the next page; failed loads step it back.
				mCurPageIndex++;
				requestDataLoader();
			}
		});
		
		super.setErroReLoadListener(new ErroReLoadListener() {
			
			@Override
			public void onErroReLoadListener() {
				mListView.setVisibility(View.VISIBLE);
				reloadData();
			}
		});

		mProgress.setVisibility(View.VISIBLE);
		// 加载数据
		requestDataLoader();
	}
	
	public void reloadData(){
		if(mProgress == null){
			initView();
		}else{
			// Cleared immediately so old rows do not show under the progress view.
			mAdapter.resetData();
			mProgress.setVisibility(View.VISIBLE);
			mCurPageIndex = 1;
			requestDataLoader();
		}
	}

	private void requestDataLoader() {
		v_nodata.setVisibility(View.GONE);
		// Fixed list type for this tab, sent to orderList with the page index, page size and
		// session token.
		String REQUEST_DATA_TYPE = "2";
		KMApplication app = (KMApplication) mContext.getApplicationContext();
		ApiRequstAction.orderList(TAG, mContext, String.valueOf(mCurPageIndex), URLs.REQUEST_PAGE_COUNT,
				REQUEST_DATA_TYPE, app.getToken(), reqSuccessListener(), reqErrorListener());

	}

	public Response.Listener<JSONObject> reqSuccessListener() {

		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Closes the indicator that started the load before reading the reply.
				mProgress.setVisibility(View.GONE);
				if (true == getFooterViewIsVisble()) {
					onFooterRefreshComplete();
				}
				if (true == getHeaderViewIsVisble()) {
					onHeaderRefreshComplete();
				}

				// An error reply is a failed load: the listed rows stay, and a later page steps back.
				if (ResponseErrorHander.handleError(response, mContext, false) != 0) {
					if (mCurPageIndex > 1) {
						mCurPageIndex--;
					}
					return;
				}

				try {
					// Page 1 replaces the rows, so a pull-down after several pages leaves only the
					// fresh first page.
					if (mCurPageIndex == 1) {
						mAdapter.resetData(); // 清空数据
					}

					TaskerOrderInfoList tlist = TaskerOrderInfoList.parse(response);
					if (tlist != null && tlist.getOrderInfoList().size() != 0) {
						List<TaskerOrderInfo> list = tlist.getOrderInfoList();
						for (TaskerOrderInfo t : list) {
							mAdapter.put(t);
						}

						mAdapter.notifyDataSetChanged();

						// The footer, and so further pull-up loads, stays only while the reply has
						// a next page.
						if (tlist.hasNextPage()) {
							setFooterVisible(true);
						} else {
							setFooterVisible(false);
						}
						setLoadErro(false);
					} else {
						// An empty page ends the list; the no-data text shows only for page 1.
						setFooterVisible(false);
						if (mCurPageIndex == 1) {
							v_nodata.setVisibility(View.VISIBLE);
						}
					}
				} catch (JSONException e) {
					// On a parse failure of page 4 the index returns to 3, and the next pull-up
					// requests page 4 again.
					if (mCurPageIndex > 1) {
						mCurPageIndex--;
					}
					setLoadErro(true);
					e.printStackTrace();
				}
			}
		};
	}

	public Response.ErrorListener reqErrorListener() {

		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mProgress.setVisibility(View.GONE);
				// Only a pull-up load steps back the page and shows load-failed; a pull-down
				// reports a failed update.
				if (true == getFooterViewIsVisble()) {
					onFooterRefreshComplete();
					mCurPageIndex --;
					ToastMessage.show(mContext, mContext.getString(R.string.load_fail));
				}
				if (true == getHeaderViewIsVisble()) {
					onHeaderRefreshComplete();
					ToastMessage.show(mContext,mContext.getString(R.string.update_failed));
				}
				setLoadErro(true);
			}
		};
	}

	private void goOrderInfoActivity(int position) {
		Intent intent = new Intent(mContext, OrderPreviewActivity.class);
		TaskerOrderInfo orderInfo = (TaskerOrderInfo) mAdapter.getItem(position);
		// Without an item the preview still opens, with neither extra.
		if (orderInfo != null) {
			intent.putExtra("orderInfo", orderInfo);
			// Only this tab adds "appeal" set to 1, and only together with the order.
			intent.putExtra("appeal", 1);
		}
		mContext.startActivity(intent);
	}

	private void dialogDismiss() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
}
