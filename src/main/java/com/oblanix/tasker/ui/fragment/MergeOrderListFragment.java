/*
 * Shows the order list as four swipeable tabs: working, finished, canceled and miss. Each tab is a
 * TabViewCommon bound to its own MergeOrderListAdapter, created with that tab's state constant.
 * The ViewPager and the TabTitleIndicator are kept in step through the page-change listener, which
 * records the current and last tab. Every onResume reloads all four tabs, and the host must be a
 * KMMainActivity for the action bar title call.
 */
package com.oblanix.tasker.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oblanix.tasker.KMMainActivity;
import com.oblanix.tasker.R;
import com.oblanix.tasker.ui.adapter.MergeOrderListAdapter;
import com.oblanix.tasker.ui.adapter.OrderListPagerAdapter;
import com.oblanix.tasker.ui.commonClass.TabAttr;
import com.oblanix.tasker.ui.view.TabTitleIndicator;
import com.oblanix.tasker.ui.view.TabViewCommon;
import com.oblanix.tasker.ui.view.TabsViewpager;

import java.util.ArrayList;
import java.util.List;

public class MergeOrderListFragment extends Fragment{

    /**
     * Assigned after the page listener is registered, but before the view is returned.
     */
    protected TabTitleIndicator mIndicator;
    private ViewPager mViewPager;
    private OrderListPagerAdapter mPagerAdapter;
    private TabsViewpager mTabpager;
    private List<View> mListViews;
    private List<TabAttr> mTabAttrs;
    private Context mContext;
    private boolean mLastShowAppointmentOrderTab;
    /**
     * Tracks the selected page; mLastTab copies it once scrolling settles, starting at -1 before
     * any settle.
     */
    protected int mCurrentTab = 0;
    protected int mLastTab = -1;
    private  TabViewCommon mViewWorking ;
    private TabViewCommon mViewFinish;
    private TabViewCommon mViewCancel;
    private TabViewCommon mViewMiss;

    private MergeOrderListAdapter mWorkingAdapter;
    private MergeOrderListAdapter mFinishAdapter;
    private MergeOrderListAdapter mCancelAdapter;
    private MergeOrderListAdapter mMissAdapter;


    /**
     * Caches the host activity as the context for the fragment's lifetime.
     */
    @Override
    @Deprecated
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((KMMainActivity)getActivity()).setActionBarTitle(getString(R.string.array_order_list));
        View view = inflater.inflate(R.layout.orderlist_pager, container, false);

        mViewPager = (ViewPager) view.findViewById(R.id.viewpager_content);

        mListViews = new ArrayList<View>();

        mTabAttrs = new ArrayList<TabAttr>();
        // The index increments per tab, so the attributes are numbered 0 to 3 in the same order
        // the views are added to mListViews below.
        int index = 0;
        mTabAttrs.add(new TabAttr(index++,getString(R.string.order_working),0));
        mTabAttrs.add(new TabAttr(index++,getString(R.string.order_finish),0));
        mTabAttrs.add(new TabAttr(index++,getString(R.string.order_cancel),0));
        mTabAttrs.add(new TabAttr(index++,getString(R.string.order_miss),0));




         // Each tab inflates the same layout; what sets them apart is the adapter and state passed
         // to setAdapter below.
         mViewWorking = (TabViewCommon) inflater.inflate(R.layout.tabview_common, null);
         mViewFinish = (TabViewCommon) inflater.inflate(R.layout.tabview_common, null);
         mViewCancel = (TabViewCommon) inflater.inflate(R.layout.tabview_common, null);
         mViewMiss = (TabViewCommon) inflater.inflate(R.layout.tabview_common, null);


        // This order fixes the page positions and must match mTabAttrs, since the indicator and
        // pager both work by position.
        mListViews.add(mViewWorking);
        mListViews.add(mViewFinish);
        mListViews.add(mViewCancel);
        mListViews.add(mViewMiss);


        // Each adapter gets its tab's state constant and a fixed status label through
        // setLastStatus.
        mWorkingAdapter = new MergeOrderListAdapter(getActivity(), MergeOrderListAdapter.STATE_WORKING);
        mWorkingAdapter.setLastStatus("订单进行中");

        mFinishAdapter = new MergeOrderListAdapter(getActivity(), MergeOrderListAdapter.STATE_FINISHED);
        mFinishAdapter.setLastStatus("订单已完成");

        mCancelAdapter = new MergeOrderListAdapter(getActivity(), MergeOrderListAdapter.STATE_CANCELED);
        mCancelAdapter.setLastStatus("订单已取消");

        mMissAdapter = new MergeOrderListAdapter(getActivity(), MergeOrderListAdapter.STATE_MISS);
        mMissAdapter.setLastStatus("订单异常");


        mViewWorking.setAdapter(mWorkingAdapter, MergeOrderListAdapter.STATE_WORKING);
        mViewFinish.setAdapter(mFinishAdapter, MergeOrderListAdapter.STATE_FINISHED);
        mViewCancel.setAdapter(mCancelAdapter, MergeOrderListAdapter.STATE_CANCELED);
        mViewMiss.setAdapter(mMissAdapter, MergeOrderListAdapter.STATE_MISS);



        mPagerAdapter = new OrderListPagerAdapter(mListViews, null);
        mViewPager.setAdapter(mPagerAdapter);


        // The callbacks read mIndicator, so they rely on it being assigned below before any page
        // event.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                mViewPager.setCurrentItem(position);
                mIndicator.onSwitched(position);
                mCurrentTab = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                // The indicator gets an absolute pixel offset: a width of 1080, margin 0, position
                // 1 and offset 540 give 1620.
                mIndicator.onScrolled((mViewPager.getWidth() +
                        mViewPager.getPageMargin()) * position +
                        positionOffsetPixels);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // mLastTab is updated only when the pager comes to rest, not while it is dragging
                // or settling.
                if(state == ViewPager.SCROLL_STATE_IDLE) {
                    mLastTab = mCurrentTab;
                }
            }
        });

        mViewPager.setCurrentItem(0);

        mIndicator = (TabTitleIndicator) view.findViewById(R.id.pagerindicator);
        mIndicator.init(mCurrentTab, mTabAttrs, mViewPager);
        return view;
    }

    /**
     * All tabs are refreshed on every resume, so returning from another screen shows current
     * orders.
     */
    @Override
    public void onResume() {
        super.onResume();
        reloadData();
    }

    /**
     * Needs onCreateView to have run first, since the four tab views are created there.
     */
    public void reloadData() {
        mViewWorking.reloadData();
        mViewFinish.reloadData();
        mViewCancel.reloadData();
        mViewMiss.reloadData();
    }
}
