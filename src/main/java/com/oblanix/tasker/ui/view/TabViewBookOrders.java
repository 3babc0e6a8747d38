/*
 * Loads orders from the server page by page into a pull-to-refresh ListView and opens
 * OrderWorkingActivity for a tapped row. reloadData is the entry point: its first call runs
 * initView to wire the list and listeners. Each load goes through requestDataLoader, which sends
 * mCurPageIndex with the fixed page size. The success listener replaces the rows on page 1 and
 * appends rows on later pages, and failed loads can step the page back so the same page is asked
 * for again. After each send, checkHeader adds or removes a clickable list header leading to
 * SettingServiceActivity, depending on GPS, push and IM login state.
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

public class TabViewBookOrders extends PullRefreshView {
	private static final String TAG = "TabViewBookOrders";
	private OrderListAdapter mAdapter;
	private ListView mListView;
	private TextView v_nodata;
	private View mProgress;
	/**
	 * 1-based page to request: a header pull resets it to 1, a footer pull adds 1, and failure
	 * paths subtract 1 again.
	 */
	private int mCurPageIndex;
	private Context mContext = null;
	private View mHeader;

	public TabViewBookOrders(Context context) {
		super(context);
		mContext = context;
	}

	public TabViewBookOrders(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	/**
	 * Required before reloadData: with the view already set up, reloadData calls
	 * mAdapter.resetData unguarded, and the success listener also uses mAdapter directly.
	 */
	public void setAdapter(OrderListAdapter adapter){
		mAdapter = adapter;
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
		// Cancels requests sent with TAG; this view shows no dialog, so there is nothing else to
		// close.
		VolleyRequestUtil.cancelRequest(TAG);
	}

	/**
	 * 初始化View控件
	 */
	private void initView(){
		LayoutInflater.from(mContext);
		v_nodata = (TextView) findViewById(R.id.v_nodata);
		mListView = (ListView) findViewById(R.id.orderlist_working);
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
				// Asks for the next page; the error listener or a parse failure takes the
				// increment back.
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
		mProgress.setVisibility(View.VISIBLE);
		requestDataLoader();
	}
	
	public void reloadData() {
		// mProgress is null until initView has run, so the first call sets up and loads page 1;
		// later calls clear the rows and load page 1 again.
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
	private void requestDataLoader(){
		// Hides any earlier empty-list notice; the success listener shows it again only for an
		// empty first page.
		v_nodata.setVisibility(View.GONE);
		KMApplication app = (KMApplication) mContext.getApplicationContext();
		// Sends the current page number and the fixed page size.
		ApiRequstAction.orderListAppointment(TAG, mContext,String.valueOf(mCurPageIndex), URLs.REQUEST_PAGE_COUNT, app.getToken(),
				reqSuccessListener(), reqErrorListener());
		// Runs right after the request is sent, not when it returns, so the header reflects GPS,
		// push and IM state at send time.
		checkHeader();
	}
	
	public Response.Listener<JSONObject> reqSuccessListener() {
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// Both the success and the error listener finish whichever pull indicator is
				// currently showing.
				mProgress.setVisibility(View.GONE);
				if(true == getFooterViewIsVisble()){
					onFooterRefreshComplete();
				}
				if (true == getHeaderViewIsVisble()) {
					onHeaderRefreshComplete();
				}
				if (mContext!=null) {
					((KMApplication) mContext.getApplicationContext()).clearPushMessages();
				}
				// An error reply is a failed load: the listed rows stay, and a later page steps back.
				if (ResponseErrorHander.handleError(response, mContext, false) != 0) {
					if (mCurPageIndex > 1) {
						mCurPageIndex--;
					}
					return;
				}
				try {
					
					//如果是reset的数据要清除掉之前的缓存数据
					if (mCurPageIndex == 1) {
						// Page 1 replaces the rows and any later page is appended: page 2 adds its
						// orders after those of page 1.
						mAdapter.resetData();
					}
					
					TaskerOrderInfoList tlist = TaskerOrderInfoList
							.parse(response);
					if (tlist != null && tlist.getOrderInfoList().size() != 0) {
						List<TaskerOrderInfo> list = tlist.getOrderInfoList();
						for(TaskerOrderInfo t:list){
							mAdapter.put(t);
						}
						mAdapter.notifyDataSetChanged();
						
						// The footer is offered only while the reply reports another page.
						if (tlist.hasNextPage()) {
							setFooterVisible(true);
						} else {
							setFooterVisible(false);
						}
						setLoadErro(false);
					} else {
						// An empty later page keeps the rows already shown and just hides the
						// footer; only an empty first page shows the no-data text.
						setFooterVisible(false);
						if (mCurPageIndex == 1) {
							v_nodata.setVisibility(View.VISIBLE);
						}
					}
				} catch (JSONException e) {
					// Stepping back lets a retry request the same page, and page 1 is never taken
					// to 0. Example: page 2 pulled to 3 fails to parse, returns to 2, and the next
					// pull asks for 3 again.
					if (mCurPageIndex > 1) {
						mCurPageIndex--;
					}
					setLoadErro(true);
					e.printStackTrace();
				}
			}
		};
	}
	
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(mContext, OrderWorkingActivity.class);
			
			// Reads through parent.getAdapter(), which in a ListView with a header is the
			// header-wrapping adapter, so a position that counts the header row still maps to the
			// right order.
			TaskerOrderInfo orderInfo = (TaskerOrderInfo) parent.getAdapter().getItem(position);
			if (orderInfo != null) {
				intent.putExtra("fromList", true);
				intent.putExtra("orderInfo", orderInfo);
			}
			// The activity starts even when the item is null, just without extras.
			mContext.startActivity(intent);
		}

	};

	public Response.ErrorListener reqErrorListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mProgress.setVisibility(View.GONE);
				// The page steps back only when the footer view reports visible.
				if (true == getFooterViewIsVisble()) {
					onFooterRefreshComplete();
					mCurPageIndex --;
					ToastMessage.show(mContext, mContext.getString(R.string.load_fail));
				}
				if (true == getHeaderViewIsVisble()) {
					onHeaderRefreshComplete();
					ToastMessage.show(mContext, mContext.getString(R.string.update_failed));
				}
				// A network failure sets the load-error state, while an error reply from the
				// server does not.
				setLoadErro(true);
			}
		};
	}
	
	private void goOrderInfoActivity(int position) {
		Intent intent = new Intent(mContext, OrderWorkingActivity.class);
		
		// position must index mAdapter's own rows; it is not translated for header views the way
		// the click listener's lookup is.
		TaskerOrderInfo orderInfo = (TaskerOrderInfo) mAdapter.getItem(position);
		if (orderInfo != null) {
			intent.putExtra("fromList", true);
			intent.putExtra("orderInfo", orderInfo);
		}
		mContext.startActivity(intent);
	}
	
	public void checkHeader() {
		boolean enbleGps = SysUtils.checkGpsEnble(mContext);
		boolean enblePush = BBTMessagingManager.getManager().getPushStatus(mContext.getApplicationContext()) == 1;
        //检查IM连接是否正常
        YWLoginState state = null;
        if(LoginHelper.getInstance().getIMKit() != null) {
        	 state = LoginHelper.getInstance().getIMKit().getIMCore().getLoginState();
        }
        
        // The header is needed when GPS is off, push status is not 1, no IM kit exists, or the IM
        // login state is missing, fail or disconnect.
        if(!enbleGps || !enblePush || state == null || state == YWLoginState.fail || state == YWLoginState.disconnect) {
        	// Added only while the list has no header at all, so repeated checks do not stack
        	// banners.
        	if(mListView.getHeaderViewsCount() == 0) {
        		LayoutInflater mInflater = LayoutInflater.from(mContext);
    			mHeader = mInflater.inflate(R.layout.list_head, mListView, false);
    			mHeader.setOnClickListener(new OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					Intent intent = new Intent(mContext, SettingServiceActivity.class);
    					mContext.startActivity(intent);
    				}
    			});
    			try {
    				mListView.addHeaderView(mHeader);
    			} catch (IllegalStateException e) {
    				mListView.setAdapter(null);
    				mListView.addHeaderView(mHeader);
    				mListView.setAdapter(mAdapter);
    			}
        	}
        } else {
            // mHeader is cleared after removal, so a later failing check inflates a fresh header.
            if(mHeader != null && mListView.getHeaderViewsCount() > 0) {
                mListView.removeHeaderView(mHeader);
                mHeader = null;
            }
        }
	}

}
