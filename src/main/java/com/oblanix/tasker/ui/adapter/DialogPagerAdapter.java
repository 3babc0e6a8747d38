package com.oblanix.tasker.ui.adapter;

import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager over page views that are added and removed while it shows (the order cards of the
 * incoming-order window). Call notifyDataSetChanged after addView or removeView.
 */
public class DialogPagerAdapter extends OrderListPagerAdapter {

	private final List<View> mViews;

	public DialogPagerAdapter() {
		this(new ArrayList<View>());
	}

	private DialogPagerAdapter(List<View> views) {
		super(views, null);
		mViews = views;
	}

	public void addView(View view) {
		mViews.add(view);
	}

	/** Takes the page at position out of the list and off the pager. */
	public void removeView(ViewPager pager, int position) {
		View view = mViews.remove(position);
		pager.removeView(view);
	}

	/** The page at position, or null when there is none. */
	public View getView(int position) {
		if (position < 0 || position >= mViews.size()) {
			return null;
		}
		return mViews.get(position);
	}

	/** A removed page is dropped by the pager; the others move to their new positions. */
	@Override
	public int getItemPosition(Object object) {
		int index = mViews.indexOf(object);
		return index < 0 ? POSITION_NONE : index;
	}
}
