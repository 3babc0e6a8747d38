/*
 * Main screen. It builds a custom action bar with a home icon, two item icons and a title, and
 * shows MainFragment in the container. Icon taps depend on which fragment fills the container. On
 * MainFragment, home opens the account screen and item 1 opens the notifications web page; on
 * other fragments, home acts as Back. A broadcast receiver is active from start to stop. Stopping
 * also purges expired cached orders and saves order history. Back on MainFragment exits only on a
 * second press within two seconds.
 */
package com.oblanix.tasker.ui.base;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblanix.tasker.KMApplication;
import com.oblanix.tasker.R;
import com.oblanix.tasker.commclass.OrderDistributeCache;
import com.oblanix.tasker.common.ToastMessage;
import com.oblanix.tasker.network.WebViewRequest;
import com.oblanix.tasker.receiver.ActivityBroadcastReceiver;
import com.oblanix.tasker.ui.activity.AccountActivity;
import com.oblanix.tasker.ui.fragment.MainFragment;
import com.oblanix.tasker.ui.fragment.MergeOrderListFragment;
import com.oblanix.tasker.ui.fragment.OrderListFragment;
import com.oblanix.tasker.ui.interf.IRegister;

import java.util.Timer;
import java.util.TimerTask;

public class HomeActivity extends BaseActivity implements IRegister {

	/**
	 * Bit flags, so callers can combine icons; for example FLAG_HOME | FLAG_ITEM_2 is 0x5.
	 */
	public static final int FLAG_HOME = 0x1;
	public static final int FLAG_ITEM_1 = 0x2;
	public static final int FLAG_ITEM_2 = 0x4;

	private static final String TAG = "HomeActivity";

	private ActivityBroadcastReceiver mReceiver;

	/**
	 * This hides the base class's private mTitle; this class's setActionBarTitle and
	 * restoreActionBar use only this copy.
	 */
	private CharSequence mTitle;

	private ImageView mAbHome;
	private ImageView mAbMenuItem_1;
	private ImageView mAbMenuItem_2;
	private TextView mAbTitle;

	FragmentManager fragmentManager;

	/**
	 * One listener for all three custom icons, routed by view id.
	 */
	View.OnClickListener onMyOptionsItemsSelect = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.ab_home:
				onActionBarHomeClick();
				break;
			case R.id.ab_item_1:
				onActionBarItemClick(FLAG_ITEM_1);
				break;
			case R.id.ab_item_2:
				onActionBarItemClick(FLAG_ITEM_2);
				break;
			}
		}
	};

	/**
	 * volatile because the Timer thread clears it while the UI thread reads it.
	 */
	private volatile boolean isExit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mTitle = getTitle();

		// The custom bar must exist before initMainFragment, because the back-stack listener and
		// the title methods use mAbHome, mAbMenuItem_1 and mAbTitle.
		setCustomActionBar();
		initMainFragment();
	}

	@Override
	protected void onStart() {
		super.onStart();
		onRegisterReceiver();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Paired with onStart, so the receiver also stays registered while the activity is paused
		// but visible.
		onUnRegisterReceiver();

		// 删除用户缓存的过期订单
		OrderDistributeCache odc = OrderDistributeCache.getInstance(
				KMApplication.getInstance(), KMApplication.getInstance()
						.getUserID());
		odc.deleteExpireOrder(1);
		// Runs after the purge, so the save follows the deletion.
		odc.saveOrderHistoryLocal();
	}

	private void setCustomActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources()
				.getColor(R.color.new_head_color)));
		actionBar.setElevation(0);

		// Only the custom view is shown; the standard title and home views are turned off.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		// 获取自定义actionbar布局
		View actionbarLayout = LayoutInflater.from(this).inflate(
				R.layout.actionbar_custom, null);

		// The custom layout fills the whole bar, anchored to the left.
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT);

		// 以params布局放置actionbarLayout
		actionBar.setCustomView(actionbarLayout, params);

		// The custom view's parent is the support Toolbar. Zeroing its content insets removes the
		// default left gap, so the icons reach the edge.
		Toolbar parent = (Toolbar) actionbarLayout.getParent();
		parent.setContentInsetsAbsolute(0, 0);

		// 设置图标点击触发事件
		mAbHome = (ImageView) actionbarLayout.findViewById(R.id.ab_home);
		mAbHome.setImageResource(R.drawable.index_mine);
		mAbHome.setOnClickListener(onMyOptionsItemsSelect);

		mAbMenuItem_1 = (ImageView) actionbarLayout
				.findViewById(R.id.ab_item_1);
		mAbMenuItem_1.setOnClickListener(onMyOptionsItemsSelect);
		mAbMenuItem_1.setImageResource(R.drawable.index_msg);
		mAbMenuItem_2 = (ImageView) actionbarLayout
				.findViewById(R.id.ab_item_2);
		mAbMenuItem_2.setOnClickListener(onMyOptionsItemsSelect);
		// GONE takes no space, so the title can use the room until a caller shows item 2.
		mAbMenuItem_2.setVisibility(View.GONE);

		mAbTitle = (TextView) actionbarLayout.findViewById(R.id.ab_title);
	}

	/**
	 * The content view is set here, after the action bar, and MainFragment is placed in
	 * R.id.container under the tag "MainFragment".
	 */
	private void initMainFragment() {
		setContentView(R.layout.activity_main);
		fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction()
				.replace(R.id.container, new MainFragment(), "MainFragment")
				.commit();

		fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
				@Override
				public void onBackStackChanged() {
					// When a back-stack pop returns to MainFragment, this resets the home icon and
					// item 1, which other screens may have changed.
					if (fragmentManager.findFragmentById(R.id.container) instanceof MainFragment) {
						mAbHome.setImageResource(R.drawable.index_mine);
						mAbMenuItem_1
								.setVisibility(View.VISIBLE);
					} else {
						if(fragmentManager.findFragmentById(R.id.container) instanceof OrderListFragment){
							
						} else if(fragmentManager.findFragmentById(R.id.container) instanceof MergeOrderListFragment){
							
						}
					}

					// Puts mTitle back into the custom title after every back-stack change.
					restoreActionBar();
				}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void setActionBarTitle(String title) {
		mTitle = title;
		mAbTitle.setText(title);
	}

	public void setActionBarTitleBackground(int resid) {
		mAbTitle.setBackgroundResource(resid);
	}

	@Override
	public CharSequence getActionBarTitle() {
		// Returns the text shown on screen rather than mTitle.
		return mAbTitle.getText();
	}

	@Override
	public void restoreActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		// The standard title stays hidden; mAbTitle shows the text instead.
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setTitle(mTitle);

		mAbTitle.setText(mTitle);
	}

	/**
	 * Off the main fragment this calls super.onBackPressed directly, which pops the top fragment
	 * without the double-press exit check.
	 */
	public void onActionBarHomeClick() {
		fragmentManager = getSupportFragmentManager();
		if (fragmentManager.findFragmentById(R.id.container) instanceof MainFragment) {
			startActivity(new Intent(this, AccountActivity.class));
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Only item 1 on MainFragment does anything; any other item or screen is ignored.
	 */
	public void onActionBarItemClick(int itemId) {
		fragmentManager = getSupportFragmentManager();
		if (fragmentManager.findFragmentById(R.id.container) instanceof MainFragment
				&& itemId == FLAG_ITEM_1) {
			gotoWebView("my/notification", getString(R.string.user_msgs));
		}
	}

	public void gotoWebView(String url, String title) {
		KMApplication app = (KMApplication) getApplication();
		// The page URL joins the domain and a relative path; for example, the domain plus
		// "my/notification". The session token goes along with it.
		String webDomain = app.getWebDomain();
		WebViewRequest.gotoWebView(this, webDomain + url, app.getToken(), title);
	}

	public void setActionBarHomeIcon(int resid) {
		mAbHome.setImageResource(resid);
	}

	/**
	 * If/else means only one icon changes. With itemId 0x6, both bits are set but only item 1 gets
	 * the image.
	 */
	public void setActionBarItemIcon(int itemId, int resid) {
		if ((itemId & FLAG_ITEM_1) > 0) {
			mAbMenuItem_1.setImageResource(resid);
		} else if ((itemId & FLAG_ITEM_2) > 0) {
			mAbMenuItem_2.setImageResource(resid);
		}
	}

	/**
	 * Each bit is checked on its own; tag is a View visibility constant. 0x5 with View.GONE hides
	 * home and item 2 and leaves item 1 as it was.
	 */
	public void setActionBarItemIconVisibility(int itemId, int tag) {
		if ((itemId & FLAG_HOME) > 0) {
			mAbHome.setVisibility(tag);
		}
		if ((itemId & FLAG_ITEM_1) > 0) {
			mAbMenuItem_1.setVisibility(tag);
		}
		if ((itemId & FLAG_ITEM_2) > 0) {
			mAbMenuItem_2.setVisibility(tag);
		}
	}
	
	/**
	 * Sets all three icons: set bits become VISIBLE and clear bits INVISIBLE, which keeps their
	 * space. For example, 0x1 shows only home.
	 */
	public void setActionBarItemVisible(int itemId){
		// Home icon flag
		if ((itemId & FLAG_HOME) > 0) {
			mAbHome.setVisibility(View.VISIBLE);
		} else {
			mAbHome.setVisibility(View.INVISIBLE);
		}
		// Item 1 flag
		if ((itemId & FLAG_ITEM_1) > 0) {
			mAbMenuItem_1.setVisibility(View.VISIBLE);
		} else {
			mAbMenuItem_1.setVisibility(View.INVISIBLE);
		}
		// Item 2 flag
		if ((itemId & FLAG_ITEM_2) > 0) {
			mAbMenuItem_2.setVisibility(View.VISIBLE);
		} else {
			mAbMenuItem_2.setVisibility(View.INVISIBLE);
		}	
	}
	
	@Override
	public void onBackPressed() {
		fragmentManager = getSupportFragmentManager();
		if (fragmentManager.findFragmentById(R.id.container) instanceof MainFragment) {
			exitByToClick();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * The first press sets isExit, shows a toast and starts a 2000 ms timer that clears the flag.
	 * A second press before then calls super.onBackPressed and finishes the activity. The timer
	 * cancels itself after firing so its thread ends. The return value tells whether the exit
	 * happened; onBackPressed does not use it.
	 */
	private boolean exitByToClick() {
		if (!isExit) {
			isExit = true;
			final Timer timer = new Timer();
			ToastMessage.show(this, getResources().getString(R.string.click_back));
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
					timer.cancel();
				}
			}, 2000);
			return false;
		} else {
			super.onBackPressed();
			return true;
		}
	}

	public void updateOnlineButton() {
		// fragmentManager is first set in initMainFragment, so this must not run before onCreate.
		Fragment fragment = fragmentManager.findFragmentById(R.id.container);
		if (fragment instanceof MainFragment) {
			((MainFragment) fragment).updateStatusButton();
		}
	}

	public String getTag() {
		return TAG;
	}

	@Override
	public void onRegisterReceiver() {
		mReceiver = new ActivityBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ActivityBroadcastReceiver.ACTION_GET_RESPONSE_ERROR);
		filter.addAction(ActivityBroadcastReceiver.ACTION_ORDER_APPOINTMENT_REMIND);
		// Besides the two actions the sub-activities listen for, the main screen also receives the
		// training-dialog action.
		filter.addAction(ActivityBroadcastReceiver.ACTION_SHOW_TRAINNING_DIALOG);
		registerReceiver(mReceiver, filter, ActivityBroadcastReceiver.PERMISSION_APP_BROADCAST, null);
	}

	@Override
	public void onUnRegisterReceiver() {
		// mReceiver is replaced on each onStart, so each onStop unregisters the receiver from the
		// matching start.
		if (mReceiver != null)
			unregisterReceiver(mReceiver);
	}
}
