/*
 * Lays out one equal-width cell per tab, each a title with a red count badge in its top right
 * corner, and draws a 3dp underline in the theme colour under the current position. init builds
 * the cells and fills the parallel mTitles and mBadges lists in tab order, so badge indices are
 * list positions. The owner then calls onSwitched when a page is selected and onScrolled with the
 * pager's scroll to slide the underline. mLineOffset, the underline's left edge, is shared by
 * these calls, onSizeChanged and dispatchDraw.
 */
package com.oblanix.tasker.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblanix.tasker.R;
import com.oblanix.tasker.ui.commonClass.TabAttr;

import java.util.ArrayList;
import java.util.List;

/**
 * Row of tab titles over a ViewPager, with an underline that follows the pager's scroll and a
 * number badge per tab. A tap on a title shows its page.
 */
public class TabTitleIndicator extends LinearLayout {

	private ViewPager mPager;
	/**
	 * Title i and badge i belong to the i-th tab passed to init.
	 */
	private List<TextView> mTitles = new ArrayList<TextView>();
	private List<TextView> mBadges = new ArrayList<TextView>();
	private int mCurrentTab;
	/**
	 * The underline's left edge, in pixels from this view's left.
	 */
	private float mLineOffset;
	private final Paint mLinePaint = new Paint();
	private final int mLineHeight;
	private final int mColorSelected;
	private static final int COLOR_NORMAL = 0xFF666666;

	public TabTitleIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		mColorSelected = getResources().getColor(R.color.theme_color);
		mLinePaint.setColor(mColorSelected);
		mLineHeight = dp(3);
	}

	/**
	 * Builds one title per tab, in list order, and selects currentTab.
	 */
	public void init(int currentTab, List<TabAttr> tabs, ViewPager pager) {
		mPager = pager;
		// Clearing first lets init be called again with a new tab list without leaving old cells
		// behind.
		removeAllViews();
		mTitles.clear();
		mBadges.clear();
		for (final TabAttr tab : tabs) {
			FrameLayout cell = new FrameLayout(getContext());
			TextView title = new TextView(getContext());
			title.setText(tab.getTitle());
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			title.setGravity(Gravity.CENTER);
			cell.addView(title, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));

			TextView badge = new TextView(getContext());
			badge.setTextColor(0xFFFFFFFF);
			badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			badge.setGravity(Gravity.CENTER);
			badge.setMinWidth(dp(16));
			badge.setPadding(dp(4), 0, dp(4), 0);
			GradientDrawable round = new GradientDrawable();
			round.setColor(0xFFE53935);
			round.setCornerRadius(dp(8));
			badge.setBackgroundDrawable(round);
			FrameLayout.LayoutParams badgeLp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, dp(16), Gravity.TOP | Gravity.RIGHT);
			badgeLp.topMargin = dp(4);
			badgeLp.rightMargin = dp(8);
			cell.addView(badge, badgeLp);
			// A count of zero or less hides the badge. setBadgeText later changes only its text,
			// so a hidden badge also needs setBadgeVisible.
			if (tab.getBadgeNum() > 0) {
				badge.setText(String.valueOf(tab.getBadgeNum()));
			} else {
				badge.setVisibility(View.GONE);
			}

			cell.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mPager != null) {
						// The page comes from the tab's own index, not from the cell's place in
						// the list.
						mPager.setCurrentItem(tab.getIndex());
					}
				}
			});
			// A zero width with weight 1 gives every cell the same share of the row.
			addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
			mTitles.add(title);
			mBadges.add(badge);
		}
		onSwitched(currentTab);
	}

	/** Highlights the title of the given tab and puts the underline under it. */
	public void onSwitched(int position) {
		mCurrentTab = position;
		for (int i = 0; i < mTitles.size(); i++) {
			mTitles.get(i).setTextColor(i == position ? mColorSelected : COLOR_NORMAL);
		}
		// Before the first layout getWidth is 0, so this offset stays 0 until onSizeChanged
		// recomputes it.
		mLineOffset = position * tabWidth();
		invalidate();
	}

	/**
	 * Moves the underline with the pager: px is the pager's scroll over all pages, that is
	 * (page width + margin) * position + offset.
	 */
	public void onScrolled(int px) {
		if (mPager == null) {
			return;
		}
		int pageWidth = mPager.getWidth() + mPager.getPageMargin();
		// Guards the division below before the pager has been laid out.
		if (pageWidth <= 0) {
			return;
		}
		// Scales the pager's pixel scroll to the tab row. With 3 tabs in a 300px row, each tab is
		// 100px wide. With 360px pages and no margin, px 540 (halfway from page 1 to page 2) puts
		// the underline at 540 * 100 / 360 = 150.
		mLineOffset = px * tabWidth() / pageWidth;
		invalidate();
	}

	public void setBadgeVisible(int index, boolean visible) {
		// Out-of-range indices are ignored.
		if (index >= 0 && index < mBadges.size()) {
			mBadges.get(index).setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	public void setBadgeText(int index, String text) {
		if (index >= 0 && index < mBadges.size()) {
			mBadges.get(index).setText(text);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// tabWidth depends on the view's width, so the offset is recomputed from the current tab
		// on every resize.
		mLineOffset = mCurrentTab * tabWidth();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawing after the children keeps the underline on top of the cells.
		super.dispatchDraw(canvas);
		if (!mTitles.isEmpty()) {
			canvas.drawRect(mLineOffset, getHeight() - mLineHeight, mLineOffset + tabWidth(),
					getHeight(), mLinePaint);
		}
	}

	private float tabWidth() {
		return mTitles.isEmpty() ? 0 : (float) getWidth() / mTitles.size();
	}

	private int dp(int value) {
		// Adding 0.5 makes the cast round to the nearest pixel; for example, 3dp at density 1.5 is
		// 4.5 + 0.5 = 5px.
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}
}
