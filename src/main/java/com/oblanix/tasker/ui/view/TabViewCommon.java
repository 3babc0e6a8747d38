/*
 * Shows a paged list of merged order groups in a pull-to-refresh container, filtered by a state
 * value the host passes with the adapter. The host calls setAdapter, then reloadData; the first
 * reloadData binds views and listeners, and later ones restart from page 1. Every reply first
 * clears pending push messages. It is then handed to ResponseErrorHander or parsed into
 * MergeOrderListNew, whose rows replace the adapter contents on page 1 and are appended on later
 * pages. Paging goes on while the reply's page info shows a current page below the page count, and
 * tapping a row opens the merge screen for that row's group id.
 */
package com.oblanix.tasker.ui.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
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
import com.oblanix.tasker.network.Entity.MergeOrderListNew;
import com.oblanix.tasker.network.Entity.MergeOrderListNewItem;
import com.oblanix.tasker.network.VolleyRequestUtil;
import com.oblanix.tasker.ui.activity.MergeOrderActivity;
import com.oblanix.tasker.ui.adapter.MergeOrderListAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class TabViewCommon extends PullRefreshView {
    /**
     * Tag for this view's requests; onDetachedFromWindow cancels pending ones by it.
     */
    private final static String TAG = "TabViewCommon";
    private Context mContext;

    private ListView mListView;

    /**
     * Must be set through setAdapter before the first reloadData, since initView attaches it to
     * the list only if it is non-null then.
     */
    private MergeOrderListAdapter mAdapter;

    // 当前页码
    private int mCurPageIndex;

    /**
     * Null until the first reloadData, which uses that to decide whether to run initView.
     */
    private View mProgress;

    private TextView mTvNodata;

    /**
     * Sent as a string with every page request; it changes only when setAdapter is called again.
     */
    private int mState;

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Each row is a MergeOrderListNewItem; only its group id travels to the next screen,
            // under "order_group_id".
            Intent intent = new Intent(mContext, MergeOrderActivity.class);
            intent.putExtra("order_group_id", ((MergeOrderListNewItem) mAdapter.getItem(position)).getOrder_group_id());
            mContext.startActivity(intent);
        }
    };

    public TabViewCommon(Context context) {
        super(context);
        this.mContext = context;
    }

    public TabViewCommon(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels requests still pending under TAG so their replies do not update a detached view.
        VolleyRequestUtil.cancelRequest(TAG);
    }

    /**
     * Stores both the adapter and the request state; calling it after the first load changes the
     * state used by the next request.
     */
    public void setAdapter(MergeOrderListAdapter adapter, int state) {
        this.mAdapter = adapter;
        mState = state;
    }

    public MergeOrderListAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * 产生事件
     */
    private void initView() {
        // Binds child views and listeners once, then shows progress and asks for page 1;
        // reloadData calls it only while mProgress is still null.
        mTvNodata = (TextView) findViewById(R.id.v_nodata);

        mListView = (ListView) findViewById(R.id.orderlist_common);

        if (mAdapter != null) {
            // Clearing first keeps old rows of a reused adapter out of view until page 1 arrives.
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
                // Pull-down restarts at page 1 so the reply replaces all rows.
                mCurPageIndex = 1;
                requestDataLoader();
            }
        });

        super.setOnFooterRefreshListener(new OnFooterRefreshListener() {

            @Override
            public void onFooterRefresh(PullRefreshView view) {
                // Pull-up requests the next page; if the request fails with the footer showing,
                // the error listener undoes this.
                mCurPageIndex++;
                requestDataLoader();
            }
        });

        super.setErroReLoadListener(new ErroReLoadListener() {

            @Override
            public void onErroReLoadListener() {
                // Retry shows the list again and restarts at page 1 through reloadData.
                mListView.setVisibility(View.VISIBLE);
                reloadData();
            }
        });

        mProgress.setVisibility(View.VISIBLE);
        // 加载数据
        requestDataLoader();
    }

    public void reloadData() {
        if (mProgress == null) {
            initView();
        } else {
            // Rows are cleared now so nothing stale shows while the progress view is up.
            mAdapter.resetData();
            mProgress.setVisibility(View.VISIBLE);
            mCurPageIndex = 1;
            requestDataLoader();
        }
    }

    private void requestDataLoader() {
        mTvNodata.setVisibility(View.GONE);
        KMApplication app = (KMApplication) mContext.getApplicationContext();
        // The page index and mState go as strings, with the page size from URLs.REQUEST_PAGE_COUNT
        // and the session token; each call builds fresh listeners.
        ApiRequstAction.merchantGrouporderList(TAG, mContext, String.valueOf(mCurPageIndex), URLs.REQUEST_PAGE_COUNT, String.valueOf(mState), app.getToken(), reqSuccessListener(), reqErrorListener());
    }

    public Response.Listener<JSONObject> reqSuccessListener() {

        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Closes whichever refresh indicator started this load before the reply is read.
                mProgress.setVisibility(View.GONE);
                if (true == getFooterViewIsVisble()) {
                    onFooterRefreshComplete();
                }
                if (true == getHeaderViewIsVisble()) {
                    onHeaderRefreshComplete();
                }

                // Pending push messages are cleared on every reply, error replies included.
                if (mContext != null) {
                    // 请求返回后清除推送消息
                    ((KMApplication) mContext.getApplicationContext()).clearPushMessages();
                }

                try {
                    // A reply without an integer "error" field throws JSONException and ends in
                    // the load-error state below.
                    if (response.getInt("error") != 0) {
                        // Error replies leave the rows and the page index as they are.
                        ResponseErrorHander.handleError(response, mContext, true);
                    } else {
                        // Page 1 replaces the rows; a later page is appended after them.
                        if (mCurPageIndex == 1) {
                            mAdapter.resetData(); // 清空数据
                        }

                        MergeOrderListNew tlist = MergeOrderListNew.parse(response);
                        if (tlist != null && tlist.getData().length != 0) {
                            MergeOrderListNewItem[] list = tlist.getData();
                            for (MergeOrderListNewItem t : list) {
                                mAdapter.put(t);
                            }

                            mAdapter.notifyDataSetChanged();

                            // For example, curpage 2 of pagecount 3 keeps the footer for another
                            // pull-up, while 3 of 3 hides it.
                            if (tlist.getPageinfo().getCurpage() < tlist.getPageinfo().getPagecount()) {
                                setFooterVisible(true);
                            } else {
                                setFooterVisible(false);
                            }
                            setLoadErro(false);
                        } else {
                            // An empty page ends the list; the no-data text shows only for page 1.
                            setFooterVisible(false);
                            if (mCurPageIndex == 1) {
                                mTvNodata.setVisibility(View.VISIBLE);
                            }

                        }
                    }
                } catch (JSONException e) {
                    // A parse failure on page 2 sets the index back to 1, so the next pull-up asks
                    // for page 2 again.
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
                // Only a pull-up load steps the page back with a load-failed toast; a pull-down
                // shows an update-failed toast instead.
                if (true == getFooterViewIsVisble()) {
                    onFooterRefreshComplete();
                    mCurPageIndex --;
                    ToastMessage.show(mContext, mContext.getString(R.string.load_fail));
                }
                if (true == getHeaderViewIsVisble()) {
                    onHeaderRefreshComplete();
                    ToastMessage.show(mContext, mContext.getString(R.string.update_failed));
                }
                // Both cases leave the container in its error state, whose retry listener reloads
                // from page 1.
                setLoadErro(true);
            }
        };
    }
}
