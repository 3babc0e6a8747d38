package com.oblanix.tasker.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.oblanix.tasker.ui.view.PullRefreshView;

import java.util.List;

/**
 * Pager over a list of page views, one per tab. No caller passes page titles (always null).
 */
public class OrderListPagerAdapter extends PagerAdapter {

	private List<View> mViews;

	public OrderListPagerAdapter(List<View> views, List<String> titles) {
		mViews = views;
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

	/**
	 * A page that leaves the window cancels its requests, and with them those of pages that share
	 * its request tag: every list page is told, and each reloads when shown if a load was dropped.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		for (View view : mViews) {
			if (view instanceof PullRefreshView) {
				((PullRefreshView) view).onRequestsDropped();
			}
		}
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		if (object instanceof PullRefreshView) {
			((PullRefreshView) object).onShown();
		}
	}
}
