/*
 * Shows each BeanSelect's name as a single text row, using the data list and inflater inherited
 * from BaseListAdapter.
 */
package com.oblanix.tasker.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblanix.tasker.R;
import com.oblanix.tasker.network.Entity.BeanSelect;

public class SelectAdapter  extends BaseListAdapter<BeanSelect> {
	
	Context context;
	public SelectAdapter(Context context) {
		super();
		this.context = context;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv_select;
		// The TextView itself serves as the row's tag, so recycled rows skip the lookup.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_select, null);
			tv_select = (TextView) convertView.findViewById(R.id.tv_item);
			convertView.setTag(tv_select);
		} else {
			tv_select = (TextView) convertView.getTag();
		}
		tv_select.setText(data.get(position).getName());
		return convertView;
	}
	

}
