/*
 * Shows BeanSelect entries as date rows, each with a selected or unselected status label. The
 * first row always shows the localized "tomorrow" string instead of the entity's name; later rows
 * show getName. The status depends only on the entity's id string.
 */
package com.oblanix.tasker.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblanix.tasker.R;
import com.oblanix.tasker.network.Entity.BeanSelect;

public class DateTimeAdapter extends BaseListAdapter<BeanSelect> {

	public DateTimeAdapter(Context context) {
		setLayoutInflater(LayoutInflater.from(context));
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.include_date_time, null);
			holder.tv_date = (TextView) view.findViewById(R.id.tv_date);
			holder.tv_statu = (TextView) view.findViewById(R.id.tv_statu);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		BeanSelect entity = data.get(position);
		if (position == 0) {
			holder.tv_date.setText(view.getResources().getString(R.string.tomorrow));
		} else {
			holder.tv_date.setText(entity.getName());
		}
		// Any id other than "0" counts as selected. getId must not return null here, or equals
		// throws a NullPointerException.
		if (!entity.getId().equals("0")) {
			holder.tv_statu.setText(view.getResources().getString(R.string.has_selected));
		} else {
			holder.tv_statu.setText(view.getResources().getString(R.string.unselected));
		}
		return view;
	}

	private class ViewHolder {
		TextView tv_date;
		TextView tv_statu;
	}
}
