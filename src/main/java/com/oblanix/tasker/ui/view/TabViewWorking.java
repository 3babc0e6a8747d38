/*
 * Shows the paged list of orders fetched with list type "1", with the same reload, header-pull,
 * footer-pull and reply-handling flow as the other order tabs. mCurPageIndex is shared between the
 * pull listeners and the reply handlers, and setAdapter must come before the first reloadData.
 * Each request also runs checkHeader, which adds a tappable warning header when GPS, push or the
 * IM login is not ready, and removes it once all three are. Every reply clears the app's stored
 * push messages before the rows are updated. Tapping a row opens OrderWorkingActivity marked as
 * coming from the list.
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

import com.alibaba.mobileim.login.YWLoginState;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.messaging.BBTMessagingManager;
import com.oblanix.tasker.KMApplication;
import com.oblanix.tasker.R;
import com.oblanix.tasker.aliim.LoginHelper;
import com.oblanix.tasker.common.ResponseErrorHander;
import com.oblanix.tasker.common.SysUtils;
import com.oblanix.tasker.common.ToastMessage;
import com.oblanix.tasker.network.ApiRequstAction;
import com.oblanix.tasker.network.URLs;
import com.oblanix.tasker.network.Entity.TaskerOrderInfo;
import com.oblanix.tasker.network.Entity.TaskerOrderInfoList;
import com.oblanix.tasker.network.VolleyRequestUtil;
import com.oblanix.tasker.ui.activity.OrderWorkingActivity;
import com.oblanix.tasker.ui.activity.SettingServiceActivity;
import com.oblanix.tasker.ui.adapter.OrderListAdapter;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TabViewWorking extends PullRefreshView {

    private static final String TAG = "TabViewWorking";
    private ListView            mListView;
    private View                mProgress;
    private OrderListAdapter    mAdapter;
    private Context 			mContext;
    /**
     * 1-based page number; header pull and reload set it to 1, footer pull raises it, and failures
     * lower it again.
     */
    private int                 mCurPageIndex;//设置初始页
    private TextView            v_nodata;
    /**
     * The warning header currently added to the list, or null when none is shown.
     */
    private View                mHeader;
    
    public TabViewWorking(Context context) {
        super(context);
        mContext = context;
    }
    
    public TabViewWorking(Context context, AttributeSet attrs) {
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
        // Requests sent in requestDataLoader carry TAG, so pending ones are dropped when the view
        // is detached.
        VolleyRequestUtil.cancelRequest(TAG);
    }

    /**
     * Runs once, from the first reloadData; the layout with v_nodata, orderlist_working and
     * Progress must already be inside this view.
     */
    private void initView(){
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        v_nodata = (TextView) findViewById(R.id.v_nodata);
        mListView = (ListView) findViewById(R.id.orderlist_working);
        // If no adapter is set yet, the list gets none here, and checkHeader's fallback later sets
        // mAdapter on it.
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
				// Rows are not cleared here; the reply handler clears them when page 1 arrives.
				mCurPageIndex = 1;
				requestDataLoader();
			}
		});
        setOnFooterRefreshListener(new OnFooterRefreshListener() {
			
			@Override
			public void onFooterRefresh(PullRefreshView view) {
				// Raised before the request; the error paths lower it so a retry asks for the same
				// page.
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
        requestDataLoader();//请求网络加载数据
    }
    
    public void reloadData(){
    	// mProgress is null only before initView, so it tells first setup from a later reload.
    	if(mProgress == null){
    		initView();
    	}
    	else{
    		mAdapter.resetData();
    		mProgress.setVisibility(View.VISIBLE);
            mCurPageIndex = 1;
            requestDataLoader();//请求网络加载数据
    	}
    }
    //请求网络加载数据
    private void requestDataLoader(){
        v_nodata.setVisibility(View.GONE);
    	// Fixed list type code sent to the server for this tab.
    	String REQUEST_DATA_TYPE = "1";
    	KMApplication app = (KMApplication) (mContext.getApplicationContext());
    	ApiRequstAction.orderList(TAG,
				mContext,
				String.valueOf(mCurPageIndex), 
				URLs.REQUEST_PAGE_COUNT, 
				REQUEST_DATA_TYPE,
				app.getToken(), 
				reqSuccessListener(), 
				reqErrorListener());
        // The header check runs once per request, at send time, not when the reply arrives.
        checkHeader();
    }
    public Response.Listener<JSONObject> reqSuccessListener(){
    	return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				mProgress.setVisibility(View.GONE);
				if(true == getFooterViewIsVisble()) onFooterRefreshComplete();
				if(true == getHeaderViewIsVisble()) onHeaderRefreshComplete();
				// Push messages are cleared on every reply, error replies included.
				if(mContext != null) ((KMApplication)mContext.getApplicationContext()).clearPushMessages();
		        // An error reply is a failed load: the listed rows stay, and a later page steps back.
		        if (ResponseErrorHander.handleError(response, mContext, false) != 0) {
		        	if (mCurPageIndex > 1) {
		        		mCurPageIndex--;
		        	}
		        	return;
		        }
				try {
					// Only page 1 replaces the rows; later pages append, e.g. page 2 adds after
					// page 1's rows.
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
						setLoadErro(false);//无错误
					} else { // 为空的结果才处理
	                    // A null or empty page ends the list; the no-data text shows only for page 1.
	                    setFooterVisible(false);
	                    if (mCurPageIndex == 1) {
	                        v_nodata.setVisibility(View.VISIBLE);
	                    }
					}
				} catch (JSONException e) {//加载失败
					// A page 2 parse failure drops the page to 1, so the next footer pull asks for
					// page 2 again.
					if (mCurPageIndex > 1) {
						mCurPageIndex--;
					}
					setLoadErro(true);//置为错误状态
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
				// Only a failed footer pull lowers the page, e.g. 3 to 2; a failed header pull
				// leaves it at 1.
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
     * Reads the row through parent's adapter, which wraps mAdapter when a header view is present,
     * so positions that count the warning header still find the right order.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(mContext, OrderWorkingActivity.class);
            TaskerOrderInfo orderInfo = (TaskerOrderInfo) (parent.getAdapter().getItem(position));
            if (orderInfo != null) {
                intent.putExtra("fromList",true);
                intent.putExtra("orderInfo",orderInfo);
            }
            mContext.startActivity(intent);
        }

    };
    private void goOrderInfoActivity(int position) {
    	Intent intent = new Intent(mContext, OrderWorkingActivity.class);
    	TaskerOrderInfo orderInfo = (TaskerOrderInfo) mAdapter.getItem(position);
        if(orderInfo != null){
            intent.putExtra("fromList",true);
        	intent.putExtra("orderInfo",orderInfo);
        } 
    	mContext.startActivity(intent);
    }

    /**
     * Decides per request whether the settings warning header is shown: it goes only when GPS is
     * on, push status is 1 and the IM core has a login state other than fail or disconnect.
     */
    public void checkHeader() {
        boolean enbleGps = SysUtils.checkGpsEnble(mContext);
        boolean enblePush = ( BBTMessagingManager
                .getManager()
                .getPushStatus(mContext.getApplicationContext()) == 1) ? true : false;
        // Stays null when no IM kit exists, which counts as not logged in and keeps the header.
        YWLoginState state = null;
        if (LoginHelper.getInstance().getIMKit() != null) {
            state = LoginHelper.getInstance().getIMKit().getIMCore().getLoginState();
        }

        if (  enbleGps && enblePush && state != null &&
                state != YWLoginState.fail && state != YWLoginState.disconnect)   {
            // Removal needs both a saved header and a list that still has header views.
            if(mHeader != null && mListView.getHeaderViewsCount() > 0) {
                mListView.removeHeaderView(mHeader);
                mHeader = null;
            }
        } else {
            // The list's header count, not mHeader, guards the add, so at most one warning header
            // is added.
            if(mListView.getHeaderViewsCount() == 0){
                LayoutInflater mInflater = LayoutInflater.from(mContext);
                mHeader  = mInflater.inflate(R.layout.list_head,mListView,false);
                mHeader.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the header opens the service settings screen.
                        mContext.startActivity(new Intent(mContext, SettingServiceActivity.class));
                    }
                });
                try {
                    // Older platform versions reject addHeaderView once an adapter is set and
                    // throw IllegalStateException.
                    mListView.addHeaderView(mHeader);
                } catch(IllegalStateException e) {
                    // Fallback: detach the adapter, add the header, then attach mAdapter again so
                    // the header is in place.
                    mListView.setAdapter(null);
                    mListView.addHeaderView(mHeader);
                    mListView.setAdapter(mAdapter);
                }

            }
        }
    }

}
