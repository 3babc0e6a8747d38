/*
 * Builds the order list screen as a ViewPager of tab views, each with its own OrderListAdapter,
 * and keeps a TabTitleIndicator in step through the pager's page change listener. A booking tab
 * comes first only when the application reports appointment orders, so the index of every other
 * tab shifts by one with that flag. onResume compares the flag with the one the view was built
 * for. If it changed, the fragment is detached and reattached to rebuild the tabs; otherwise every
 * tab view reloads its data.
 */
package com.oblanix.tasker.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oblanix.tasker.KMApplication;
import com.oblanix.tasker.KMMainActivity;
import com.oblanix.tasker.R;
import com.oblanix.tasker.ui.adapter.OrderListAdapter;
import com.oblanix.tasker.ui.adapter.OrderListPagerAdapter;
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

public class OrderListFragment extends Fragment {

	private Context mContext;
	protected TabTitleIndicator mIndicator;
	private ViewPager mViewPager;

	/**
	 * Pages handed to the pager adapter. They are kept in the same order as mTabAttrs so that
	 * titles line up with pages.
	 */
	private List<View> mListViews;
	private TabViewBookOrders mViewBookOrders;
	private TabViewWorking mViewWorking;
	private TabViewFinish mViewFinish;
	private TabViewCancel mViewCancel;
	private TabViewMiss mViewMiss;
	private List<TabAttr> mTabAttrs;
	private OrderListPagerAdapter mPagerAdapter;

	private OrderListAdapter mBookOrdersAdapter;
	private OrderListAdapter mWorkingAdapter;
	private OrderListAdapter mFinishAdapter;
	private OrderListAdapter mCancelAdapter;
	private OrderListAdapter mMissAdapter;

	/**
	 * Page index of the selected tab; it is reset to 0 when the tab set is rebuilt.
	 */
	protected int mCurrentTab = 0;
	/**
	 * Tab at the last settled scroll; it stays -1 until a scroll first settles.
	 */
	protected int mLastTab = -1;

	/**
	 * Records whether the current view was built with the booking tab.
	 */
	private boolean mLastShowAppointmentOrderTab;

	private TabsViewpager mTabpager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		KMMainActivity activity = (KMMainActivity) getActivity();
		activity.setActionBarTitle(getString(R.string.user_order_list));
		View view = inflater.inflate(R.layout.orderlist_pager, container, false);

		mViewPager = (ViewPager) view.findViewById(R.id.viewpager_content);

		mListViews = new ArrayList<View>();

		mTabAttrs = new ArrayList<TabAttr>();
		int index = 0;
		// index counts tabs as they are added, so the working tab is 0 without the booking tab and
		// 1 with it.
		if (KMApplication.getInstance().getHasAppointmentOrder()) {

			mLastShowAppointmentOrderTab = true;
			mTabAttrs
					.add(new TabAttr(index++, getString(R.string.order_book_orders), 0));
		}

		mTabAttrs.add(new TabAttr(index++, getString(R.string.order_working), 0));
		mTabAttrs.add(new TabAttr(index++, getString(R.string.order_finish), 0));
		mTabAttrs.add(new TabAttr(index++, getString(R.string.order_cancel), 0));
		mTabAttrs.add(new TabAttr(index++, getString(R.string.order_miss), 0));

		// All five tab views are inflated and given adapters even when the booking tab is not
		// shown, so reloadData can call each of them.
		mViewBookOrders = (TabViewBookOrders) inflater.inflate(
				R.layout.tabview_book_orders, null);
		mViewWorking = (TabViewWorking) inflater.inflate(
				R.layout.tabview_working, null);
		mViewFinish = (TabViewFinish) inflater.inflate(R.layout.tabview_finish,
				null);
		mViewCancel = (TabViewCancel) inflater.inflate(R.layout.tabview_cancel,
				null);
		mViewMiss = (TabViewMiss) inflater.inflate(R.layout.tabview_miss, null);

		if (KMApplication.getInstance().getHasAppointmentOrder()) {
			mListViews.add(mViewBookOrders);
		}
		mListViews.add(mViewWorking);
		mListViews.add(mViewFinish);
		mListViews.add(mViewCancel);
		mListViews.add(mViewMiss);

		mBookOrdersAdapter = new OrderListAdapter(getActivity());
		mWorkingAdapter = new OrderListAdapter(getActivity());
		mFinishAdapter = new OrderListAdapter(getActivity());
		// The finished and cancelled lists get a fixed final status text; the other adapters keep
		// their default.
		mFinishAdapter.setLastStatus("订单已完成");
		mCancelAdapter = new OrderListAdapter(getActivity());
		mCancelAdapter.setLastStatus("订单已取消");
		mMissAdapter = new OrderListAdapter(getActivity());

		mViewBookOrders.setAdapter(mBookOrdersAdapter);
		mViewWorking.setAdapter(mWorkingAdapter);
		mViewFinish.setAdapter(mFinishAdapter);
		mViewCancel.setAdapter(mCancelAdapter);
		mViewMiss.setAdapter(mMissAdapter);

		mPagerAdapter = new OrderListPagerAdapter(mListViews, null);
		mViewPager.setAdapter(mPagerAdapter);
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
				// Converts page position and offset into a pixel scroll for the indicator. Width
				// 1080, margin 0, position 1 and offset 200 give 1280.
				mIndicator.onScrolled((mViewPager.getWidth() + mViewPager
						.getPageMargin()) * position + positionOffsetPixels);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					// mLastTab changes only once scrolling has stopped, not on every selection.
					mLastTab = mCurrentTab;
				}
			}
		});

		mViewPager.setCurrentItem(0);

		mIndicator = (TabTitleIndicator) view
				.findViewById(R.id.pagerindicator);
		// The indicator starts on mCurrentTab and gets the tab titles and the pager it follows.
		mIndicator.init(mCurrentTab, mTabAttrs, mViewPager);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		boolean hasAppointmentOrder = KMApplication.getInstance().getHasAppointmentOrder();
		// When the flag has changed, detach and attach rebuild the view through onCreateView with
		// the first tab selected, and this call skips the reload.
		if (hasAppointmentOrder != mLastShowAppointmentOrderTab) {
			mLastShowAppointmentOrderTab = hasAppointmentOrder;
			mCurrentTab = 0;
			getFragmentManager().beginTransaction().detach(this).attach(this).commit();
			return;
		}
		reloadData();
	}

	/**
	 * Asks each of the five tab views to reload, including the booking view when its tab is
	 * hidden.
	 */
	public void reloadData() {
		mViewBookOrders.reloadData();
		mViewWorking.reloadData();
		mViewFinish.reloadData();
		mViewCancel.reloadData();
		mViewMiss.reloadData();
	}
}
