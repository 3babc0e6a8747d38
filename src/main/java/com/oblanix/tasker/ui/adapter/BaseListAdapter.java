package com.oblanix.tasker.ui.adapter;

import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the list adapters: holds the rows and the inflater; subclasses build the row views.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
	protected List<T> data = new ArrayList<T>();
	protected LayoutInflater inflater;

	public void setLayoutInflater(LayoutInflater inflater) {
		this.inflater = inflater;
	}

	/**
	 * Shows the given list (the list itself, not a copy); null shows nothing.
	 */
	public void update(List<T> list) {
		data = list == null ? new ArrayList<T>() : list;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
