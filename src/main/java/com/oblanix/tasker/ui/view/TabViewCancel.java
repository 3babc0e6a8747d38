/*
 * Shows one paged list of orders, fetched with list type "3", inside a pull-to-refresh container.
 * The host sets an OrderListAdapter and then calls reloadData. The first call binds the child
 * views and refresh listeners, and every later call restarts from page 1. Each reply on page 1
 * replaces the adapter rows, later pages are appended, and the footer stays on only while the
 * reply reports another page. Failed loads of later pages move the index back so the next pull-up
 * asks for the same page, and requests tagged with TAG are cancelled when the view leaves the
 * window.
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

public class TabViewCancel extends PullRefreshView {
    /**
     * Tag given to each list request, so onDetachedFromWindow can cancel any still pending.
     */
    private final static String TAG = "TabViewCancel";
    private Context mContext;

    private ListView mListView;

    /**
     * Supplied by the host through setAdapter and needed before the first reloadData, because
     * initView attaches it to the list only when it is non-null at that point.
     */
    private OrderListAdapter mAdapter;

    // 当前页码
    private int mCurPageIndex;

    /**
     * Also works as the "already set up" flag: reloadData treats a null value as the first call
     * and runs initView.
     */
    private View mProgress;

    private TextView v_nodata;

    /**
     * Opens the preview screen for the tapped row; the position indexes the adapter directly.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            goOrderInfoActivity(position);
        }
    };

    public TabViewCancel(Context context) {
        super(context);
        this.mContext = context;
    }

    public TabViewCancel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public void setAdapter(OrderListAdapter adapter) {
        this.mAdapter = adapter;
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
        // Drops pending list requests so their listeners do not update this detached view.
        VolleyRequestUtil.cancelRequest(TAG);
    }

    /**
     * 产生事件
     */
    private void initView() {
        LayoutInflater.from(mContext);

        // Binds the child views and listeners, then shows the progress view and asks for page 1;
        // it is reached only through the first reloadData.
        v_nodata = (TextView) findViewById(R.id.v_nodata);

        mListView = (ListView) findViewById(R.id.orderlist_cancel);

        // Clearing first keeps rows left in a reused adapter from showing before page 1 arrives.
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
                // Pull-down restarts at page 1, which makes the success listener clear the rows
                // before adding the reply.
                mCurPageIndex = 1;
                requestDataLoader();
            }
        });

        super.setOnFooterRefreshListener(new OnFooterRefreshListener() {

            @Override
            public void onFooterRefresh(PullRefreshView view) {
                // Pull-up asks for the next page; a failed load undoes this increment.
                mCurPageIndex++;
                requestDataLoader();
            }
        });

        super.setErroReLoadListener(new ErroReLoadListener() {

            @Override
            public void onErroReLoadListener() {
                // Retry makes the list visible again, then restarts from page 1 through
                // reloadData.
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
            // Rows are cleared now rather than on reply, so the list is empty while the progress
            // view shows.
            mAdapter.resetData();
            mProgress.setVisibility(View.VISIBLE);
            mCurPageIndex = 1;
            requestDataLoader();
        }
    }

    private void requestDataLoader() {
        v_nodata.setVisibility(View.GONE);
        // Fixed list type sent to orderList for this tab; TabViewFinish sends "2".
        String REQUEST_DATA_TYPE = "3";
        KMApplication app = (KMApplication) mContext.getApplicationContext();
        // The page index goes as a string, with the page size from URLs.REQUEST_PAGE_COUNT and the
        // session token; each call builds a fresh pair of listeners.
        ApiRequstAction.orderList(TAG, mContext, String.valueOf(mCurPageIndex), URLs.REQUEST_PAGE_COUNT,
                REQUEST_DATA_TYPE, app.getToken(), reqSuccessListener(), reqErrorListener());
    }

    public Response.Listener<JSONObject> reqSuccessListener() {

        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Whatever started the load, first load, pull-down or pull-up, its indicator is
                // closed before the reply is read.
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
                    // Page 1 replaces the rows: a pull-down after viewing pages 1 and 2 drops both
                    // and shows only the new page 1.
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

                        // The footer, and with it further pull-up loads, stays on only while the
                        // reply reports another page.
                        if (tlist.hasNextPage()) {
                            setFooterVisible(true);
                        } else {
                            setFooterVisible(false);
                        }
                        setLoadErro(false);
                    } else {
                        // An empty or unparsed list ends paging; the no-data text shows only when
                        // page 1 itself is empty, so an empty later page keeps the rows already
                        // listed.
                        setFooterVisible(false);
                        if (mCurPageIndex == 1) {
                            v_nodata.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    // A parse failure on page 3 sets the index back to 2, so the next pull-up
                    // requests page 3 again; page 1 stays at 1.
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
                // Only a pull-up load steps the page back and reports a failed load; a pull-down,
                // always for page 1, reports a failed update instead.
                if (true == getFooterViewIsVisble()) {
                    onFooterRefreshComplete();
                    mCurPageIndex--;
                    ToastMessage.show(mContext, mContext.getString(R.string.load_fail));
                }
                if (true == getHeaderViewIsVisble()) {
                    onHeaderRefreshComplete();
                    ToastMessage.show(mContext, mContext.getString(R.string.update_failed));
                }
                // Either way the container enters its error state, whose retry listener calls
                // reloadData.
                setLoadErro(true);
            }
        };
    }

    private void goOrderInfoActivity(int position) {
        Intent intent = new Intent(mContext, OrderPreviewActivity.class);
        TaskerOrderInfo orderInfo = (TaskerOrderInfo) mAdapter.getItem(position);
        // A null item still opens the preview, only without the "orderInfo" extra.
        if (orderInfo != null) {
            intent.putExtra("orderInfo", orderInfo);
        }
        mContext.startActivity(intent);
    }
}
