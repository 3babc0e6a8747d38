/*
 * Main screen that hosts MainFragment in R.id.container and replaces the standard action bar with
 * a custom layout: a home icon, two menu icons and a title text. Icon clicks, back-stack changes
 * and back presses are routed by the fragment that currently fills the container. On MainFragment
 * the home icon opens the account screen and back needs two presses; on other fragments both pop
 * back. While started, the activity listens for work-status broadcasts and refreshes
 * MainFragment's status button after each status change; on stop it prunes and saves the order
 * cache.
 */
package com.oblanix.tasker.base;

import android.content.BroadcastReceiver;
import android.content.Context;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.oblanix.tasker.KMApplication;
import com.oblanix.tasker.R;
import com.oblanix.tasker.commclass.OrderDistributeCache;
import com.oblanix.tasker.common.KMLog;
import com.oblanix.tasker.common.ToastMessage;
import com.oblanix.tasker.network.WebViewRequest;
import com.oblanix.tasker.ui.activity.AcountActivity;
import com.oblanix.tasker.ui.dialog.KMDialog;
import com.oblanix.tasker.ui.fragment.MainFragment;
import com.oblanix.tasker.ui.fragment.OrderListFragment;
import com.oblanix.tasker.receiver.ActivityBroadcastReceiver;
import com.oblanix.tasker.common.ResponseErrorHander;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 首页 Activity.
 */
public class HomeActivity extends BaseActivity {

	/**
	 * Bit flags, so they can be OR-ed together: FLAG_HOME | FLAG_ITEM_1 is 3, and 3 & FLAG_ITEM_2
	 * is 0.
	 */
	public static final int FLAG_HOME = 1;
	public static final int FLAG_ITEM_1 = 2;
	public static final int FLAG_ITEM_2 = 4;

	private ImageView mAbHome;
	private ImageView mAbMenuItem_1;
	private ImageView mAbMenuItem_2;
	private TextView mAbTitle;

	/**
	 * Separate from BaseActivity's private title; every title method here is overridden to use
	 * this field and the custom title view.
	 */
	private CharSequence mTitle;

	/**
	 * Assigned in initMainFragment and reassigned before use in the click and back handlers;
	 * updateOnlineButton relies on it already being set.
	 */
	FragmentManager fragmentManager;

	/**
	 * One listener serves all three custom icons and dispatches by view id; unknown ids do
	 * nothing.
	 */
	View.OnClickListener onMyOptionsItemsSelect = new View.OnClickListener() {

		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			// All the option item's parent button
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
	 * Volatile because the exit timer resets it on a timer thread while back presses read it on
	 * the main thread.
	 */
	private volatile boolean isExit = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTitle = getTitle();
		
		// The custom bar is built before initMainFragment registers the back-stack listener, which
		// uses mAbHome and mAbMenuItem_1.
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

		onUnRegisterReceiver();
		
		// Runs on every stop, after the receiver is removed, against the current user's cache.
		OrderDistributeCache odc = OrderDistributeCache.getInstance(KMApplication.getInstance(), KMApplication.getInstance().getUserID());
		//清除1天以前的缓存
		odc.deleteExpireOrder(1);
		//将缓存升级成永久数据
		odc.saveOrderHistoryLocal();
		
	}
	
	private void setCustomActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.new_head_color)));
		actionBar.setElevation(0);// 设置ActionBar平面高度
		
		/* set the flag & layout (with redy gravity) of the custom view of ActionBar */
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		View actionbarLayout = LayoutInflater.from(this).inflate(
				R.layout.actionbar_custom, null);
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT,
				Gravity.LEFT);
		
		// The display options hold only the custom-view flag, so this inflated layout replaces the
		// system title and home icon and fills the bar.
		actionBar.setCustomView(actionbarLayout, params);
		Toolbar parent = (Toolbar) actionbarLayout.getParent(); 
		// The Toolbar adds a start inset by default; setting it to zero lets the custom layout
		// reach the left edge.
		parent.setContentInsetsAbsolute(0, 0);
		
		mAbHome = (ImageView) actionbarLayout.findViewById(R.id.ab_home);
		mAbHome.setImageResource(R.drawable.index_mine);
		mAbHome.setOnClickListener(onMyOptionsItemsSelect);
		
		mAbMenuItem_1 = (ImageView) actionbarLayout.findViewById(R.id.ab_item_1);
		mAbMenuItem_1.setOnClickListener(onMyOptionsItemsSelect);
		mAbMenuItem_1.setImageResource(R.drawable.index_msg);
		mAbMenuItem_2 = (ImageView) actionbarLayout.findViewById(R.id.ab_item_2);
		mAbMenuItem_2.setOnClickListener(onMyOptionsItemsSelect);
		// The second menu icon starts hidden; setActionBarItemVisible or
		// setActionBarItemIconVisibility can show it.
		mAbMenuItem_2.setVisibility(View.GONE);
		mAbTitle = (TextView) actionbarLayout.findViewById(R.id.ab_title);
	}

	private void initMainFragment() {

		// The layout is set before the transaction because it provides R.id.container.
		setContentView(R.layout.activity_main);
		fragmentManager = getSupportFragmentManager();

		fragmentManager
				.beginTransaction()
				.replace(R.id.container, new MainFragment(),
						"MainFragment").commit();

		// Listen for changes in the back stack
		fragmentManager
				.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {

					// Only MainFragment and OrderListFragment change the home icon; any other
					// fragment keeps the icon that was last set.
					public void onBackStackChanged() {

						if (fragmentManager.findFragmentById(R.id.container) instanceof MainFragment) {
							mAbHome.setImageResource(R.drawable.index_mine);
							// Menu item 1 is made visible again on MainFragment but is never
							// hidden here.
							mAbMenuItem_1.setVisibility(View.VISIBLE);
							
						} else if (fragmentManager
								.findFragmentById(R.id.container) instanceof OrderListFragment) {
							mAbHome.setImageResource(R.drawable.abc_ic_ab_back_mtrl_am_alpha);

						}
						//everytime change the backstack restore the actionbar
						restoreActionBar();
					}
				});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void setActionBarTitle(String title){
		mTitle = title;
		mAbTitle.setText(title);
	 }
	
	public void setActionBarTitleBackground(int resid){
		mAbTitle.setBackgroundResource(resid);
	}
	
	@Override
	public CharSequence getActionBarTitle(){
		return mAbTitle.getText();
	}

	@Override
	public void restoreActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		// The system title stays hidden because the custom TextView shows it; mTitle is written to
		// both so that they match.
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setTitle(mTitle);
		
		mAbTitle.setText(mTitle);
	}

	/**
	 * Actionbar Home 按钮
	 */
	public void onActionBarHomeClick() {
		fragmentManager = getSupportFragmentManager();
		if (fragmentManager.findFragmentById(R.id.container) instanceof MainFragment) {
			//首页：是我的账户按钮
			startActivity(new Intent(this, AcountActivity.class));
		} else {
			// Calls the superclass handler directly, so leaving a sub-fragment skips the
			// double-press exit check.
			super.onBackPressed();
		}
	}

	/**
	 * Actionbar 菜单按钮
	 * @param itemId item Id接受 具体查看{@link HomeActivity#FLAG_ITEM_1}, {@link HomeActivity#FLAG_ITEM_2}
	 */
	public void onActionBarItemClick(int itemId) {
		fragmentManager = getSupportFragmentManager();
		// Only the first menu icon on MainFragment does anything: it opens the notification page.
		// Other flags and other fragments are ignored.
		if(fragmentManager.findFragmentById(R.id.container) instanceof MainFragment && itemId == FLAG_ITEM_1){
			gotoWebView("my/notification", getString(R.string.user_msgs));
		}
	}

	/**
	 * 打开某个网页
	 */
	public void gotoWebView(String url, String title) {
		KMApplication app = (KMApplication) getApplication();
		String webDomain = app.getWebDomain();
		// url is a path appended directly to the web domain: "my/notification" becomes the domain
		// followed by that path, with no separator added.
		WebViewRequest.gotoWebView(this, webDomain + url, app.getToken(), title);
	}

	/**
	 * 修改主页按钮的icon
	 * 
	 * @param resid
	 *            图标ID
	 */
	public void setActionBarHomeIcon(int resid) {
		mAbHome.setImageResource(resid);
	}

	/**
	 * 修改菜单按钮的icon
	 * 
	 * @param itemId
	 *            Menu Item ID
	 * @param resid
	 *            图标ID
	 */
	public void setActionBarItemIcon(int itemId, int resid) {
		// Because of the else-if, only one icon changes: itemId 6 (both items) updates only item
		// 1, and FLAG_HOME alone updates nothing.
		if ((itemId & FLAG_ITEM_1) > 0) {
			mAbMenuItem_1.setImageResource(resid);
		} else if ((itemId & FLAG_ITEM_2) > 0) {
			mAbMenuItem_2.setImageResource(resid);
		}
	}

	/**
	 * 修改菜单 Item 的显示
	 * @param tag 参照 {@link View#VISIBLE} {@link View#INVISIBLE} {@link View#GONE}
	 */
	public void setActionBarItemIconVisibility(final int itemId, int tag) {
		// The checks are independent, so several icons can change at once: itemId 5 sets home and
		// item 2 and leaves item 1 as it was.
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
	 * 设置ActionbarMenuItem显示与不显示
	 * @param itemId
	 *            支持多选, 实际使用参照 {@link HomeActivity#FLAG_HOME}, {@link HomeActivity#FLAG_ITEM_1}, {@link HomeActivity#FLAG_ITEM_2}
	 */
	public void setActionBarItemVisible(final int itemId) {

		// Every icon is set. Flagged icons become visible and the rest INVISIBLE, keeping their
		// space; itemId 2, for example, shows only item 1.
		if ((itemId & FLAG_HOME) > 0) {
			mAbHome.setVisibility(ImageView.VISIBLE);
		}else{
			mAbHome.setVisibility(ImageView.INVISIBLE);
		}

		if ((itemId & FLAG_ITEM_1) > 0) {
			mAbMenuItem_1.setVisibility(ImageView.VISIBLE);
		}else{
			mAbMenuItem_1.setVisibility(ImageView.INVISIBLE);
		}

		if ((itemId & FLAG_ITEM_2) > 0) {
			mAbMenuItem_2.setVisibility(ImageView.VISIBLE);
		}else{
			mAbMenuItem_2.setVisibility(ImageView.INVISIBLE);
		}

	}

	/**
	 * 双击退出
	 */
	private boolean exitByToClick() {
		boolean exit = false;
		// The first press shows a toast and opens a 2000 ms window, and a second press inside it
		// exits. Presses at 0 s and 1.5 s exit; presses at 0 s and 2.5 s show the toast twice.
		if (!isExit) {
			isExit = true; // 准备退出
			final Timer timer = new Timer();
			ToastMessage.show(HomeActivity.this, getResources().getString(R.string.click_back));
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					isExit = false;
					// Cancelling ends the timer's thread after this single run; each first press
					// creates a new Timer.
					timer.cancel();
				}
			}, 2000);
			exit = false;
		} else {
			// Uses the superclass handler because this class's override would route back here.
			super.onBackPressed();
			exit = true;
		}
		return exit;
	}

	@Override
	public void onBackPressed() {
		fragmentManager = getSupportFragmentManager();
		// Back leaves the app only from MainFragment, and only on a double press; other fragments
		// pop normally.
		if (fragmentManager.findFragmentById(R.id.container) instanceof MainFragment) {
			exitByToClick();
		}else{
			super.onBackPressed();
		}
		
	}
	
    public void onRegisterReceiver() { 
        IntentFilter filter =new IntentFilter();  
        filter.addAction(ActivityBroadcastReceiver.ACTION_GET_RESPONSE_ERROR);
        filter.addAction(ActivityBroadcastReceiver.ACTION_ORDER_APPOINTMENT_REMIND);
        filter.addAction(ActivityBroadcastReceiver.ACTION_SHOW_TRAINNING_DIALOG);
        // mReceiver is a field set at construction, so the same instance is registered on every
        // start.
        registerReceiver(mReceiver, filter, ActivityBroadcastReceiver.PERMISSION_APP_BROADCAST, null); 
    } 

	public void onUnRegisterReceiver() { 
        // The field is set at construction and never cleared, so this check always passes; onStop
        // relies on onStart having registered it.
        if(mReceiver != null) { 
        	unregisterReceiver(mReceiver); 
        } 
    } 
	
	/**
	 * Same handling as the other base activities plus a training-dialog action, and each status
	 * change also refreshes MainFragment's button.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() { 
        @Override  
        public void onReceive(Context context, Intent intent) { 
        	 if(intent.getAction().equals(ActivityBroadcastReceiver.ACTION_GET_RESPONSE_ERROR)) {
        		 KMLog.d("异地上班错误提示接收");
        		 int error = intent.getIntExtra("error",0);
        		 String msg = intent.getStringExtra("err_msg");
        		 // Work-state errors mark the user offline with no dialog; others show err_msg,
        		 // and the other-place and out-of-area codes also mark the user offline.
        		 if (error == ResponseErrorHander.ERROR_WORK_STATE) {
        			 KMLog.d("上班状态错误");
        			 KMApplication.getInstance().setOnlineStatus(false);
        			 updateOnlineButton();
        		 }else{
        			 KMDialog.normalDialog_2(context, "提示", msg,
        					 null, "确定", null);
        			 if (error == ResponseErrorHander.ERROR_WORK_OTHER_PLACE || error == ResponseErrorHander.ERROR_WORK_OUT_OF_AREA) {
		        		 KMLog.d("异地上班错误提示要下班 home activity");
		        		 KMApplication.getInstance().setOnlineStatus(false);
		        		 updateOnlineButton();
		        	 }
        		 }
        	 }else if(intent.getAction().equals(ActivityBroadcastReceiver.ACTION_ORDER_APPOINTMENT_REMIND)){
        		 KMDialog.normalDialog_2(context, "预约单提示", "预约单可以开始工作了, 已帮你自动上班, 请到[我的订单]->[进行中]查看并工作。",
						 null, "确定", null);
        		 KMApplication.getInstance().setOnlineStatus(true);
        		 updateOnlineButton();
        	 }else if(intent.getAction().equals(ActivityBroadcastReceiver.ACTION_SHOW_TRAINNING_DIALOG)){
        		 String msg = intent.getStringExtra("err_msg");
        		 KMDialog.normalDialog_2(context, "提示", msg,
    					 null, "确定", null);
        		 KMApplication.getInstance().setOnlineStatus(false);
        		 updateOnlineButton();
        	 }
             
        }
     
   }; 
   
   public void updateOnlineButton(){
	   // Does nothing unless MainFragment currently fills the container.
	   Fragment fragment =  fragmentManager.findFragmentById(R.id.container);  
	   if(fragment instanceof MainFragment){
		( (MainFragment)fragment ).updateStatusButton();
	   }
   }
   
}
