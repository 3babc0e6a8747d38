/*
 * Fills each row of a list of BeanSelect choices with a single text view showing the choice's
 * name. Rows are recycled.
 */
package com.oblanix.tasker.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblanix.tasker.R;
import com.oblanix.tasker.network.Entity.BeanSelect;

/**
 * One-line choices of a single-choice list; the chosen item is shown selected.
 */
public class TvItemAdapter extends BaseListAdapter<BeanSelect> {

	public TvItemAdapter(Context context) {
		// The inherited inflater must be set here, before the first getView, because new rows are
		// inflated with it.
		setLayoutInflater(LayoutInflater.from(context));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv_item;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_select, null);
			tv_item = (TextView) convertView.findViewById(R.id.tv_item);
			// A new row keeps its TextView as the view tag, so a recycled row skips the
			// findViewById lookup.
			convertView.setTag(tv_item);
		} else {
			tv_item = (TextView) convertView.getTag();
		}
		BeanSelect item = data.get(position);
		tv_item.setText(item.getName());
		tv_item.setSelected(item.isSelect());
		return convertView;
	}
}
