/*
 * Shows a paged list of orders fetched with list type "4" inside a pull-to-refresh view. The first
 * reloadData call looks up the child views and wires the pull listeners; every later call clears
 * the rows and asks for page 1 again. A header pull reloads page 1 and a footer pull asks for the
 * next page; both share mCurPageIndex with the reply handlers, which replace or append rows, show
 * or hide the footer, and step the page back when a load fails. setAdapter must be called before
 * reloadData, since the reply handlers and later reloads use mAdapter directly. Tapping a row
 * opens OrderPreviewActivity with that order.
 */
package com.oblanix.tasker.ui.view;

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

public class TabViewMiss extends PullRefreshView {

    private static final String TAG = "TabViewMiss";
    private ListView            mListView;
    private View                mProgress;
    private OrderListAdapter    mAdapter;
    /**
     * 1-based page number sent with each request: set to 1 by init, reload and header pull, raised
     * by footer pull, and lowered again when that page fails.
     */
    private int                 mCurPageIndex;//设置初始页
    private Context 			mContext;
	private TextView 			v_nodata;
    
    public TabViewMiss(Context context) {
        super(context);
        mContext = context;
    }
    
    public TabViewMiss(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }
    
    public void setAdapter(OrderListAdapter adapter){
    	mAdapter = adapter;
    }
    
    public OrderListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pending list requests were sent with TAG as their tag in requestDataLoader, so they are
        // dropped when the view leaves the window.
        VolleyRequestUtil.cancelRequest(TAG);
    }

    /**
     * Runs once, from the first reloadData, and finds its children by id, so the layout holding
     * v_nodata, orderlist_miss and Progress must already be inside this view.
     */
    private void initView(){
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        v_nodata = (TextView)findViewById(R.id.v_nodata);
        mListView = (ListView) findViewById(R.id.orderlist_miss);
        // An adapter given after this point is never attached to the list, though the handlers
        // still fill it.
        if(mAdapter != null){
        	mAdapter.resetData();
        	mListView.setAdapter(mAdapter);
        }
        mListView.setOnItemClickListener(itemClickListener);
        mCurPageIndex = 1;
        mProgress = findViewById(R.id.Progress);
        setOnHeaderRefreshListener(new OnHeaderRefreshListener() {
			
			@Override
			public void onHeaderRefresh(PullRefreshView view) {
				// Page 1 is requested without clearing rows first; the reply handler clears them
				// only when the new page arrives.
				mCurPageIndex = 1;
				requestDataLoader();
			}
		});
        setOnFooterRefreshListener(new OnFooterRefreshListener() {
			
			@Override
			public void onFooterRefresh(PullRefreshView view) {
				// The page is raised before the request; the failure paths lower it so the same
				// page is asked for again on the next pull.
				mCurPageIndex ++;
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
        mProgress.setVisibility(View.VISIBLE);
        requestDataLoader();//请求服务器
    }
    
    /**
     * mProgress stays null until initView has run, so it marks whether setup is done.
     */
    public void reloadData(){
    	if(mProgress == null){
    		initView();
    	}
    	else{
    		mAdapter.resetData();
    		mProgress.setVisibility(View.VISIBLE);
            mCurPageIndex = 1;
            requestDataLoader();//请求服务器
    	}
    }
      //请求网络加载数据
    private void requestDataLoader(){
    	v_nodata.setVisibility(View.GONE);
    	// Fixed list type code sent to the server for this tab.
    	String REQUEST_DATA_TYPE = "4";
    	KMApplication app = (KMApplication) (mContext.getApplicationContext());
    	ApiRequstAction.orderList(TAG,
				mContext,
				String.valueOf(mCurPageIndex), 
				URLs.REQUEST_PAGE_COUNT, 
				REQUEST_DATA_TYPE,
				app.getToken(), 
				reqSuccessListener(), 
				reqErrorListener());
    }
    public Response.Listener<JSONObject> reqSuccessListener(){
    	return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
		        mProgress.setVisibility(View.GONE);
		        // Ends whichever pull animation is showing before the reply is handled.
		        if(true == getFooterViewIsVisble()) onFooterRefreshComplete();
				if(true == getHeaderViewIsVisble()) onHeaderRefreshComplete(); 
		        // An error reply is a failed load: the listed rows stay, and a later page steps back.
		        if (ResponseErrorHander.handleError(response, mContext, false) != 0) {
		        	if (mCurPageIndex > 1) {
		        		mCurPageIndex--;
		        	}
		        	return;
		        }
				try {
					// Rows are cleared only for page 1, so a page 3 reply appends to pages 1 and 2
					// while a header pull replaces everything.
					if(mCurPageIndex == 1){
						mAdapter.resetData();
					}
					TaskerOrderInfoList tlist = TaskerOrderInfoList.parse(response);
					if (tlist != null && 
							tlist.getOrderInfoList().size() != 0) {
						List<TaskerOrderInfo> list = tlist.getOrderInfoList();
						for (TaskerOrderInfo t : list) {
							mAdapter.put(t);
						}
						mAdapter.notifyDataSetChanged();
						// The footer stays pullable only while the server reports another page.
						if(tlist.hasNextPage())	setFooterVisible(true);
						else setFooterVisible(false);
						setLoadErro(false);
					} else { // 为空的结果才处理
						// A null or empty page ends the list; the no-data text shows only for page 1.
						setFooterVisible(false);
						if (mCurPageIndex == 1) {
							v_nodata.setVisibility(View.VISIBLE);
						}
					}
				} catch (JSONException e) {//加载失败
					// For example, a page 2 parse failure sets the page back to 1, so the next
					// footer pull asks for page 2 again.
					if (mCurPageIndex > 1) {
						mCurPageIndex--;
					}
					setLoadErro(true);
					e.printStackTrace();
				}	
				
			}
		};
    }
    public Response.ErrorListener reqErrorListener(){
    	return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mProgress.setVisibility(View.GONE);
				// The page is lowered only when a footer pull failed, e.g. page 3 back to 2; a
				// failed header pull keeps page 1.
				if(true == getFooterViewIsVisble()) {
					onFooterRefreshComplete();
					mCurPageIndex --;
					ToastMessage.show(mContext, mContext.getString(R.string.load_fail));
				}
				if(true == getHeaderViewIsVisble()) {
					onHeaderRefreshComplete();
					ToastMessage.show(mContext, mContext.getString(R.string.update_failed));
				}
				setLoadErro(true);
			}
		};
    }
    /**
     * Positions map straight to adapter rows because this list gets no header views.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	goOrderInfoActivity(position); 
        }

    };
    private void goOrderInfoActivity(int position) {
    	Intent intent = new Intent(mContext, OrderPreviewActivity.class);
    	TaskerOrderInfo orderInfo = (TaskerOrderInfo) mAdapter.getItem(position);
        if(orderInfo != null){
        	intent.putExtra("orderInfo",orderInfo);
        } 
    	// The activity starts even when no order is found at that position, just without the
    	// extra.
    	mContext.startActivity(intent);
    }

}
