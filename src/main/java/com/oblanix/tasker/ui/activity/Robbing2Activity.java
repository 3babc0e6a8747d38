/*
 * Hosts two swipeable order lists, a normal page and a merged page, in a ViewPager whose scrolling
 * and selection are mirrored on a TabTitleIndicator. Tab index 0 means the normal page and any
 * other index means the merged page. While resumed, it listens for the new-order and
 * new-merged-order broadcasts and reloads both lists. Per-tab counters of newly arrived orders
 * drive the tab badges, and the static isActive flag is true between onStart and onStop.
 */
package com.oblanix.tasker.ui.activity;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.oblanix.tasker.R;
import com.oblanix.tasker.network.VolleyRequestUtil;
import com.oblanix.tasker.receiver.ActivityBroadcastReceiver;
import com.oblanix.tasker.ui.adapter.OrderListPagerAdapter;
import com.oblanix.tasker.ui.adapter.RobListAdapter;
import com.oblanix.tasker.ui.adapter.RobMergeListAdapter;
import com.oblanix.tasker.ui.base.BaseSubActivity;
import com.oblanix.tasker.ui.commonClass.TabAttr;
import com.oblanix.tasker.ui.view.RobbingMergeView;
import com.oblanix.tasker.ui.view.RobbingView;
import com.oblanix.tasker.ui.view.TabTitleIndicator;

import java.util.ArrayList;
import java.util.List;

public class Robbing2Activity extends BaseSubActivity{
	private static final String TAG = "Robbing2Activity";
	protected TabTitleIndicator mIndicator;
	/**
	 * mCurrentTab follows the selected page; mLastTab copies it once the pager settles and stays
	 * -1 until a scroll has finished.
	 */
	protected int mCurrentTab = 0;
	protected int mLastTab = -1;

	private ViewPager mViewPager;
	private OrderListPagerAdapter mPagerAdapter;
	private List<View> mListViews; // Tab页面列表
	private List<TabAttr> mTabAttrs;
	public View mListHead;
	public RobbingView mRobbingView;

	private RobbingView mViewNormal;
	private RobListAdapter mNormalAdapter;

	private RobbingMergeView mViewMerge;
	private RobMergeListAdapter mMergeAdapter;

	public static boolean isActive = false;
	private static Robbing2Activity sStartedInstance;
	/**
	 * Orders announced since each tab's badge was last cleared, merged tab here and normal tab
	 * below; both start at zero in onCreate and reset in clearBadgeNum.
	 */
	private int mNewComeInOrderNumMerge;
	private int mNewComeInOrderNum;

	private ActivityBroadcastReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.remain_order);
		mNewComeInOrderNumMerge = 0;
		mNewComeInOrderNum = 0;
		initView(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		sStartedInstance = this;
		isActive = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver();
		
		mViewNormal.reloadData();
		mViewMerge.reloadData();
	}

	@Override
	protected void onPause() {
		// Unregistered before super.onPause so nothing is delivered while paused; onResume builds
		// a fresh receiver each time.
		unRegisterReceiver();
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only the instance that last ran onStart clears the shared state, so an older instance
		// stopping after a newer one started leaves isActive true.
		if (sStartedInstance == this) {
			sStartedInstance = null;
			isActive = false;
		}
	}

	private void initView(Context context){
		LayoutInflater inflater = getLayoutInflater();
		setContentView(R.layout.orderlist_pager);
		this.mViewPager = (ViewPager) this.findViewById(R.id.viewpager_content);

		// 将要分页显示的View装入数组中
		mListViews = new ArrayList<View>();

		this.mTabAttrs = new ArrayList<TabAttr>();
		mTabAttrs.add(new TabAttr(0, getString(R.string.order_normal), 0));
		mTabAttrs.add(new TabAttr(1, getString(R.string.order_merge), 0));

		// Inflated without a parent because the pager adapter attaches them; the casts require
		// these layouts' root elements to be these view classes.
		mViewNormal = (RobbingView)inflater.inflate(R.layout.tabview_robbing, null);
		mViewMerge = (RobbingMergeView)inflater.inflate(R.layout.tabview_robbing_merge, null);
		mListViews.add(mViewNormal);
		mListViews.add(mViewMerge);

		mNormalAdapter = new RobListAdapter(context, TAG);
		mMergeAdapter = new RobMergeListAdapter(context, TAG);
		mViewNormal.setAdapter(mNormalAdapter);
		mViewMerge.setAdapter(mMergeAdapter);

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
				// Each page spans its width plus the page margin, so with width 720, margin 0,
				// position 1 and a 100 px offset the indicator gets 720 + 100 = 820.
				mIndicator.onScrolled((mViewPager.getWidth() + mViewPager.getPageMargin()) * position + positionOffsetPixels);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (state == ViewPager.SCROLL_STATE_IDLE)
					mLastTab = mCurrentTab;
			}
		});

		mViewPager.setCurrentItem(0);
		mIndicator = (TabTitleIndicator) findViewById(R.id.pagerindicator);
		mIndicator.init(mCurrentTab, mTabAttrs, mViewPager);
	}

	private void registerReceiver() {
		mReceiver = new ActivityBroadcastReceiver();
		IntentFilter mfilter = new IntentFilter();
		mfilter.addAction(ActivityBroadcastReceiver.ACTION_HAS_NEW_ROBBING_ORDER);
		mfilter.addAction(ActivityBroadcastReceiver.ACTION_HAS_NEW_ROBBING_MERGE_ORDER);
		// Only senders holding PERMISSION_APP_BROADCAST can deliver these actions, and the null
		// scheduler puts onReceive on the main thread.
		this.registerReceiver(mReceiver, mfilter, ActivityBroadcastReceiver.PERMISSION_APP_BROADCAST, null);
	}

	private void unRegisterReceiver() {
		// The guard and reset make a repeated call, or one before any registration, do nothing.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}

	/**
	 * The badge text is capped, so 100 shows "100" while 101 or more shows "100+".
	 */
	public void setBadgeNum(int index, int num){
		mIndicator.setBadgeVisible(index, true);
		String showNum = "";
		showNum = String.valueOf(num);
		if(num > 100){
			showNum = "100+";
		}
		mIndicator.setBadgeText(index, showNum);
	}

	/**
	 * Reveals the page's head view and shows the incremented count; for example, a third call with
	 * index 0 since the last clear shows 3.
	 */
	public void setBadgeIncrement(int index){
		if(index == 0){
			mViewNormal.setHeadViewVisible(View.VISIBLE);
		}else{
			mViewMerge.setHeadViewVisible(View.VISIBLE);
		}

		if(index == 0){
			this.mNewComeInOrderNum += 1;
			setBadgeNum(index, mNewComeInOrderNum);
		}else{
			this.mNewComeInOrderNumMerge += 1;
			setBadgeNum(index, mNewComeInOrderNumMerge);
		}
	}

	/**
	 * The next setBadgeIncrement for this tab starts again at 1; head views are left as they are.
	 */
	public void clearBadgeNum(int index){
		if(index == 0){
			mNewComeInOrderNum = 0;
		}else{
			mNewComeInOrderNumMerge = 0;
		}
		mIndicator.setBadgeVisible(index, false);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels outstanding Volley requests under TAG, the same tag both list adapters were
		// given.
		VolleyRequestUtil.cancelRequest(TAG);
	}
}
