/*
 * Drives paging with one Runnable posted on a main-thread Handler. Each run advances a page and
 * posts itself again after mInterval, so the loop only stops when the view detaches. mIsAutoScroll
 * records that scrolling was started, so reattaching to a window resumes the loop. When measuring
 * is on, each child is measured at the pager's exact width with unbounded height, and the pager's
 * height becomes the tallest result.
 */
package com.oblanix.tasker.ui.autoscrollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ViewPager that moves to the next page every interval once startAutoScroll is called, going
 * back to the first page after the last. With setIsMeasure(true) its height follows the
 * tallest page.
 */
public class AutoScrollViewPager extends ViewPager {
	private static final long DEFAULT_INTERVAL = 1500;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Read on every run, so a new interval applies from the next post.
	 */
	private long mInterval = DEFAULT_INTERVAL;
	private boolean mIsAutoScroll;
	private boolean mIsMeasure;

	private final Runnable mScrollTask = new Runnable() {
		@Override
		public void run() {
			PagerAdapter adapter = getAdapter();
			int count = adapter == null ? 0 : adapter.getCount();
			// With zero or one page nothing moves, but the task still posts itself again, so pages
			// added later start scrolling.
			if (count > 1) {
				int next = getCurrentItem() + 1;
				// Wrapping to page 0 jumps without animation. For example, count 3 at page 2 gives
				// next 3, which selects 0 with smoothScroll false.
				setCurrentItem(next >= count ? 0 : next, next < count);
			}
			mHandler.postDelayed(this, mInterval);
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInterval(long interval) {
		mInterval = interval;
	}

	public void setIsMeasure(boolean isMeasure) {
		mIsMeasure = isMeasure;
		requestLayout();
	}

	public void startAutoScroll() {
		mIsAutoScroll = true;
		// Removing first keeps repeated calls from running two loops at once.
		mHandler.removeCallbacks(mScrollTask);
		mHandler.postDelayed(mScrollTask, mInterval);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mIsAutoScroll) {
			startAutoScroll();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		mHandler.removeCallbacks(mScrollTask);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mIsMeasure) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int height = 0;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				height = Math.max(height, child.getMeasuredHeight());
			}
			// With no children, or only zero-height ones, the given spec is kept.
			if (height > 0) {
				heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
