/*
 * Builds a swipeable order list with four or five tabs, each a view with its own OrderListAdapter,
 * and a title indicator kept in step with the ViewPager. The booked-orders tab is included only
 * when KMApplication reports the appointment-order permission. The tab attributes and page views
 * are added in the same order under the same check, so their indices line up. onResume recreates
 * the activity if that permission changed since creation; otherwise it asks every tab view to
 * reload.
 */
package com.oblanix.tasker.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.oblanix.tasker.KMApplication;
import com.oblanix.tasker.R;
import com.oblanix.tasker.ui.adapter.OrderListAdapter;
import com.oblanix.tasker.ui.adapter.OrderListPagerAdapter;
import com.oblanix.tasker.ui.base.BaseSubActivity;
import com.oblanix.tasker.ui.commonClass.TabAttr;
import com.oblanix.tasker.ui.view.TabTitleIndicator;
import com.oblanix.tasker.ui.view.TabViewBookOrders;
import com.oblanix.tasker.ui.view.TabViewCancel;
import com.oblanix.tasker.ui.view.TabViewFinish;
import com.oblanix.tasker.ui.view.TabViewMiss;
import com.oblanix.tasker.ui.view.TabViewWorking;
import com.oblanix.tasker.ui.view.TabsViewpager;

import java.util.ArrayList;
import java.util.List;

public class OrderListActivity extends BaseSubActivity {

    // tab切换相关
    protected TabTitleIndicator mIndicator;
    /**
     * Titles for the indicator, one per page, in the same order as mListViews.
     */
    private List<TabAttr> mTabAttrs;
    protected int mCurrentTab = 0;
    /**
     * Stays -1 until the first scroll settles.
     */
    protected int mLastTab = -1;

    private ViewPager mViewPager;
    private OrderListPagerAdapter mPagerAdapter;
    private Context mContext;
    private TabsViewpager mTabpager;
    private List<View> mListViews; // Tab页面列表

    private TabViewBookOrders mViewBookOrders;
    private TabViewWorking mViewWorking;
    private TabViewFinish mViewFinish;
    private TabViewCancel mViewCancel;
    private TabViewMiss mViewMiss;

    private OrderListAdapter mBookOrdersAdapter;
    private OrderListAdapter mWorkingAdapter;
    private OrderListAdapter mFinishAdapter;
    private OrderListAdapter mCancelAdapter;
    private OrderListAdapter mMissAdapter;

    /**
     * Whether the booked-orders tab was built; onResume compares it with the current permission.
     */
    private boolean mLastShowAppointmentOrderTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        setActionBarTitle(getString(R.string.user_order_list));
        setContentView(R.layout.orderlist_pager);

        mViewPager = (ViewPager) findViewById(R.id.viewpager_content);

        mListViews = new ArrayList<>(); // 总的页卡数组对象
        mTabAttrs = new ArrayList<>(); // tab属性

        // Index of the next tab. With the permission, working gets 1 and miss gets 4; without it,
        // working gets 0 and miss gets 3.
        int tabIndex = 0;
        // 预约单权限
        if (KMApplication.getInstance().getHasAppointmentOrder()) {
            mLastShowAppointmentOrderTab = true;
            mTabAttrs.add(new TabAttr(tabIndex++, getString(R.string.order_book_orders), 0));
        }
        mTabAttrs.add(new TabAttr(tabIndex++, getString(R.string.order_working), 0));
        mTabAttrs.add(new TabAttr(tabIndex++, getString(R.string.order_finish), 0));
        mTabAttrs.add(new TabAttr(tabIndex++, getString(R.string.order_cancel), 0));
        mTabAttrs.add(new TabAttr(tabIndex++, getString(R.string.order_miss), 0));

        LayoutInflater mInflater = LayoutInflater.from(this);

        // All five views are inflated even without the permission, so reloadData can call the
        // booked-orders view unconditionally.
        mViewBookOrders = (TabViewBookOrders) mInflater.inflate(R.layout.tabview_book_orders, null);
        mViewWorking = (TabViewWorking) mInflater.inflate(R.layout.tabview_working, null);
        mViewFinish = (TabViewFinish) mInflater.inflate(R.layout.tabview_finish, null);
        mViewCancel = (TabViewCancel) mInflater.inflate(R.layout.tabview_cancel, null);
        mViewMiss = (TabViewMiss) mInflater.inflate(R.layout.tabview_miss, null);

        // 预约单权限
        if (KMApplication.getInstance().getHasAppointmentOrder()) {
            mListViews.add(mViewBookOrders);
        }
        mListViews.add(mViewWorking);
        mListViews.add(mViewFinish);
        mListViews.add(mViewCancel);
        mListViews.add(mViewMiss);

        mBookOrdersAdapter = new OrderListAdapter(this);
        mWorkingAdapter = new OrderListAdapter(this);
        mFinishAdapter = new OrderListAdapter(this);
        // Only the finished and cancelled adapters get a fixed last-status text.
        mFinishAdapter.setLastStatus("订单已完成");
        mCancelAdapter = new OrderListAdapter(this);
        mCancelAdapter.setLastStatus("订单已取消");
        mMissAdapter = new OrderListAdapter(this);

        mViewBookOrders.setAdapter(mBookOrdersAdapter);
        mViewWorking.setAdapter(mWorkingAdapter);
        mViewFinish.setAdapter(mFinishAdapter);
        mViewCancel.setAdapter(mCancelAdapter);
        mViewMiss.setAdapter(mMissAdapter);

        // The pager shows only mListViews, so without the permission the booked-orders view never
        // appears as a page.
        mPagerAdapter = new OrderListPagerAdapter(mListViews, null);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Keeps the pager, the indicator and mCurrentTab on the same position.
                mViewPager.setCurrentItem(position);
                mIndicator.onSwitched(position);
                mCurrentTab = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Converts page index plus pixel offset into a total scroll position. With width
                // 1080, margin 0, position 2 and offset 300 this is 1080*2+300 = 2460.
                mIndicator.onScrolled((mViewPager.getWidth() + mViewPager.getPageMargin()) * position
                        + positionOffsetPixels);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // When a scroll settles, mLastTab records the tab now shown.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    mLastTab = mCurrentTab;
                }
            }
        });

        // Opens on the first page: booked orders with the permission, working orders without it.
        mViewPager.setCurrentItem(0);
        mIndicator = (TabTitleIndicator) findViewById(R.id.pagerindicator);
        // The indicator starts at mCurrentTab, 0 here, and gets the tab attributes and the pager
        // that already has its adapter.
        mIndicator.init(mCurrentTab, mTabAttrs, mViewPager);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The tabs are built again when the booked-orders tab has come or gone since they were built.
        if (KMApplication.getInstance().getHasAppointmentOrder() != mLastShowAppointmentOrderTab) {
            // recreate runs onCreate again and rebuilds both lists. The return skips reloading
            // views that are about to be discarded.
            recreate();
            return;
        }
        reloadData();
    }

    /**
     * Reloads all five tab views, including the booked-orders view when it is not on any page.
     */
    public void reloadData() {
        mViewBookOrders.reloadData();
        mViewWorking.reloadData();
        mViewFinish.reloadData();
        mViewCancel.reloadData();
        mViewMiss.reloadData();
    }

}
