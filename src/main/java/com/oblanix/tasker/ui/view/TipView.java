/*
 * Shows a badge with the combined count of orders in two order caches, refreshed every three
 * seconds. startSchemeUpdate starts a background TimerThread that purges expired entries, sums
 * both counts and posts the sum to mHandler, which writes it on the badge and hides the badge at
 * zero. The badge is looked up when the view is attached, and stopSchemeUpate ends the loop by
 * clearing its flag.
 */
package com.oblanix.tasker.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import com.oblanix.tasker.R;
import com.oblanix.tasker.commclass.OrderMergeDistributeCache;
import com.oblanix.tasker.commclass.OrderRobbingCache;

/**
 * 抢单图标
 */
public class TipView extends FrameLayout {
	private BadgeView mTipCount;
	private TimerThread mTimerThread;
	private Context mContext;
	private String Tag = "TipView";
	
	public TipView(Context context) {
		super(context);
		mContext = context;
	}
	public TipView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	public TipView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
	}
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public TipView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		mContext = context;
	}
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Children from the layout exist by attach time, so the badge lookup happens here rather
		// than in the constructors.
		initView();
	}
	protected void initView() {
		mTipCount = (BadgeView)findViewById(R.id.robbing_order_num);
		mTipCount.setBadgePosition(BadgeView.POSITION_BOTTOM_RIGHT);
		mTipCount.hide();
	}
	public void startSchemeUpdate() {
		// Each call makes a new thread, and only the latest is kept for stopSchemeUpate to stop.
		mTimerThread = new TimerThread();
		mTimerThread.start();
		Log.d(Tag, "start update update robbing icon");
	}
	public void stopSchemeUpate() {
		mTimerThread.stopMyself();
		Log.d(Tag, "stop update update robbing icon");
	}
	
	public class TimerThread extends Thread {
		/**
		 * volatile makes a stop requested from another thread visible to the running loop.
		 */
		private volatile boolean isRun = true;
		public void stopMyself() {
			isRun = false;
		}
		@Override
		public void run() {
			while(isRun) {
				//清除过期配送单
				OrderRobbingCache.getInstance(mContext).deleteExpireOrder(30);
				final int count = OrderRobbingCache.getInstance(mContext).getOrderCount() + 
								  OrderMergeDistributeCache.getInstance(mContext).getOrderCount();
				Message msg = new Message();
				msg.arg1 = count;
				// The count is posted instead of set here, so the badge is only touched in
				// handleMessage.
				mHandler.sendMessage(msg);
				try {
					// The loop ends within one three-second pause after stopMyself; an interrupt
					// only cuts the pause short and the loop goes on while isRun is true.
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * A Handler built with no Looper uses the Looper of the thread constructing the view, so badge
	 * updates run on that thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Counts that arrive before the view is attached are dropped, since the badge is not
			// found yet.
			if (mTipCount != null) {
				final int count = msg.arg1;
				mTipCount.setText(String.valueOf(msg.arg1));
			    if (count > 0) {
			    	mTipCount.show();
			    } else {
			    	mTipCount.hide();
			    }
			}
		}
	};
}
