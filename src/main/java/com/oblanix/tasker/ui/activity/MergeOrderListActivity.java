/*
 * Shows merged orders in four swipeable tabs: working, finished, canceled and miss. Each tab is a
 * TabViewCommon page backed by its own MergeOrderListAdapter, which is built with a state constant
 * and a status label. The tab attributes, the page list and the pager all match by position, so
 * adding or reordering a tab means changing all three in the same order. The page-change listener
 * keeps the title indicator and mCurrentTab in step with swipes and taps. onResume reloads all
 * four pages.
 */
package com.oblanix.tasker.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.oblanix.tasker.R;
import com.oblanix.tasker.ui.adapter.MergeOrderListAdapter;
import com.oblanix.tasker.ui.adapter.OrderListPagerAdapter;
import com.oblanix.tasker.ui.base.BaseSubActivity;
import com.oblanix.tasker.ui.commonClass.TabAttr;
import com.oblanix.tasker.ui.view.TabTitleIndicator;
import com.oblanix.tasker.ui.view.TabViewCommon;
import com.oblanix.tasker.ui.view.TabsViewpager;

import java.util.ArrayList;
import java.util.List;

public class MergeOrderListActivity extends BaseSubActivity {

    private Context mContext;
    private TabViewCommon mViewWorking;
    private TabViewCommon mViewFinish;
    private TabViewCommon mViewCancel;
    private TabViewCommon mViewMiss;

    private MergeOrderListAdapter mWorkingAdapter;
    private MergeOrderListAdapter mFinishAdapter;
    private MergeOrderListAdapter mCancelAdapter;
    private MergeOrderListAdapter mMissAdapter;

    private ViewPager mViewPager;
    private List<View> mListViews;
    private OrderListPagerAdapter mPagerAdapter;

    protected TabTitleIndicator mIndicator;
    private TabsViewpager mTabpager;
    /**
     * mCurrentTab changes on page selection. mLastTab copies it only when scrolling settles to
     * idle, and -1 means no tab has settled yet.
     */
    protected int mCurrentTab = 0;
    protected int mLastTab = -1;
    private List<TabAttr> mTabAttrs;
    private boolean mLastShowAppointmentOrderTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mContext = this;
        super.onCreate(savedInstanceState);

        // 设置标题
        setActionBarTitle(getString(R.string.array_order_list));
        setContentView(R.layout.orderlist_pager);

        // 查找ViewPager
        mViewPager = (ViewPager) findViewById(R.id.viewpager_content);
        // 获取各View并给list赋值
        mListViews = new ArrayList<View>();

        // 添加页面标题相关属性
        mTabAttrs = new ArrayList<TabAttr>();
        // The index runs from 0 to 3 and must match the order in which pages are added to
        // mListViews below.
        int index = 0;
        mTabAttrs.add(new TabAttr(index++, getString(R.string.order_working), 0));
        mTabAttrs.add(new TabAttr(index++, getString(R.string.order_finish), 0));
        mTabAttrs.add(new TabAttr(index++, getString(R.string.order_cancel), 0));
        mTabAttrs.add(new TabAttr(index++, getString(R.string.order_miss), 0));

        LayoutInflater inflater = LayoutInflater.from(this);
        mViewWorking = (TabViewCommon) inflater.inflate(R.layout.tabview_common, null);
        mViewFinish = (TabViewCommon) inflater.inflate(R.layout.tabview_common, null);
        mViewCancel = (TabViewCommon) inflater.inflate(R.layout.tabview_common, null);
        mViewMiss = (TabViewCommon) inflater.inflate(R.layout.tabview_common, null);

        mListViews.add(mViewWorking);
        mListViews.add(mViewFinish);
        mListViews.add(mViewCancel);
        mListViews.add(mViewMiss);

        mWorkingAdapter = new MergeOrderListAdapter(mContext, MergeOrderListAdapter.STATE_WORKING);
        // Each adapter gets a fixed status text matching its tab: in progress, finished, canceled
        // and abnormal.
        mWorkingAdapter.setLastStatus("订单进行中");
        mFinishAdapter = new MergeOrderListAdapter(mContext, MergeOrderListAdapter.STATE_FINISHED);
        mFinishAdapter.setLastStatus("订单已完成");
        mCancelAdapter = new MergeOrderListAdapter(mContext, MergeOrderListAdapter.STATE_CANCELED);
        mCancelAdapter.setLastStatus("订单已取消");
        mMissAdapter = new MergeOrderListAdapter(mContext, MergeOrderListAdapter.STATE_MISS);
        mMissAdapter.setLastStatus("订单异常");

        // Each page gets the same state constant that its adapter was built with.
        mViewWorking.setAdapter(mWorkingAdapter, MergeOrderListAdapter.STATE_WORKING);
        mViewFinish.setAdapter(mFinishAdapter, MergeOrderListAdapter.STATE_FINISHED);
        mViewCancel.setAdapter(mCancelAdapter, MergeOrderListAdapter.STATE_CANCELED);
        mViewMiss.setAdapter(mMissAdapter, MergeOrderListAdapter.STATE_MISS);

        mPagerAdapter = new OrderListPagerAdapter(mListViews, null);

        // 为viewpager绑定适配器
        mViewPager.setAdapter(mPagerAdapter);
        // 为viewpager绑定ViewPager.OnPageChangeListener监听器
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // 当页面改变时
                mViewPager.setCurrentItem(position);
                // Relies on mIndicator, which is assigned only at the end of onCreate.
                mIndicator.onSwitched(position);
                mCurrentTab = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Passes the absolute scroll offset in pixels. For example, a page width of 1080,
                // a margin of 0, position 1 and a 300 px offset give 1380.
                mIndicator.onScrolled((mViewPager.getWidth() + mViewPager.getPageMargin()) * position + positionOffsetPixels);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // 当滑动状态改变时
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // While a drag is in progress, mLastTab still holds the previously settled
                    // tab.
                    mLastTab = mCurrentTab;
                }
            }
        });
        // 显示效果：显示查看第一页的内容
        mViewPager.setCurrentItem(0);
        mIndicator = (TabTitleIndicator) findViewById(R.id.pagerindicator);
        // Initializes the indicator with tab 0, the four tab attributes and the pager, so that
        // taps and scrolls stay linked.
        mIndicator.init(mCurrentTab, mTabAttrs, mViewPager);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads every page, not only the visible one, on every resume, including the first one
        // after onCreate.
        reloadData();
    }

    public void reloadData() {
        mViewWorking.reloadData();
        mViewFinish.reloadData();
        mViewCancel.reloadData();
        mViewMiss.reloadData();
    }
}
