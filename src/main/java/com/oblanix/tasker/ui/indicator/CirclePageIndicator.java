/*
 * Draws one dot per page of a bound ViewPager and fills the dot of the current page. setViewPager
 * registers this view as the pager's page-change listener. onPageSelected then updates
 * mCurrentPage and redraws, and the scroll and state callbacks are passed on to an optional outer
 * listener. The dot count is read from the pager's adapter on every measure and draw, so after the
 * adapter's count changes, notifyDataSetChanged must be called to resize and redraw.
 */
package com.oblanix.tasker.ui.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page of a ViewPager, with the current page's dot filled.
 */
public class CirclePageIndicator extends View implements PageIndicator {
	private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The radius is 3dp in pixels, and dots sit three radii apart from centre to centre. For
		// example, at density 2 that is a 6px radius and an 18px spacing.
		mRadius = 3 * getResources().getDisplayMetrics().density;
		mPaintPage.setStyle(Paint.Style.FILL);
		// The current page's dot is drawn in opaque white and the others in a translucent white.
		mPaintPage.setColor(Color.parseColor("#80FFFFFF"));
		mPaintFill.setStyle(Paint.Style.FILL);
		mPaintFill.setColor(Color.WHITE);
	}

	private int getPageCount() {
		return mViewPager == null || mViewPager.getAdapter() == null ? 0
				: mViewPager.getAdapter().getCount();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getPageCount();
		if (count == 0) {
			return;
		}
		float spacing = mRadius * 3;
		// left is the centre of the first dot: the row of count * spacing is centred in the padded
		// width, then shifted by half a spacing. With width 200, no padding and 5 dots at spacing
		// 18, this gives (200 - 90) / 2 + 9 = 64, so the centres fall at 64, 82, 100, 118 and 136.
		float left = (getWidth() - getPaddingLeft() - getPaddingRight() - spacing * count) / 2
				+ getPaddingLeft() + spacing / 2;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * spacing, cy, mRadius,
					i == mCurrentPage ? mPaintFill : mPaintPage);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The wanted width is one spacing per page plus padding, and the height is one diameter
		// plus a pixel; resolveSize lets the parent's spec cap or override both.
		int wanted = (int) (getPageCount() * mRadius * 3) + getPaddingLeft() + getPaddingRight();
		int height = (int) (mRadius * 2 + 1) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(wanted, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	public void setViewPager(ViewPager view) {
		// Unregistering from the old pager stops it from still moving this indicator.
		if (mViewPager != null) {
			mViewPager.removeOnPageChangeListener(this);
		}
		if (view.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		mViewPager = view;
		mViewPager.addOnPageChangeListener(this);
		// Starting from the pager's current item puts the filled dot on the right page before any
		// page change arrives.
		mCurrentPage = view.getCurrentItem();
		requestLayout();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		// Requires an earlier setViewPager; the filled dot moves to item at once.
		if (mViewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		mViewPager.setCurrentItem(item);
		mCurrentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		requestLayout();
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Only a page selection moves the filled dot; scroll offsets are only forwarded, so the
		// dot jumps rather than slides.
		mCurrentPage = position;
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
