package com.oblanix.tasker.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager over page views that are added and removed while it shows (the order cards of the
 * incoming-order window). Call notifyDataSetChanged after addView or removeView.
 */
public class DialogPagerAdapter extends PagerAdapter {

	private List<View> mViews = new ArrayList<View>();

	public DialogPagerAdapter() {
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

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/** A removed page is dropped by the pager; the others move to their new positions. */
	@Override
	public int getItemPosition(Object object) {
		int index = mViews.indexOf(object);
		return index < 0 ? POSITION_NONE : index;
	}
}
