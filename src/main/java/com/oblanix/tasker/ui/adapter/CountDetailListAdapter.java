package com.oblanix.tasker.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblanix.tasker.R;
import com.oblanix.tasker.network.Entity.CountDetail;

import java.util.List;

/**
 * Rows of an account category (category, type and time, amount); the ranking screen reuses it
 * with rank and name, points and score in the same three fields.
 */
public class CountDetailListAdapter extends BaseListAdapter<CountDetail> {

	public CountDetailListAdapter(Context context) {
		setLayoutInflater(LayoutInflater.from(context));
	}

	/**
	 * Replaces the rows and redraws at once.
	 */
	@Override
	public void update(List<CountDetail> list) {
		super.update(list);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View item, ViewGroup parent) {
		ViewHolder holder;
		if (item == null) {
			holder = new ViewHolder();
			item = inflater.inflate(R.layout.item_count_detail, parent, false);
			holder.tv_category = (TextView) item.findViewById(R.id.tv_category);
			holder.tv_type_addtime = (TextView) item.findViewById(R.id.tv_type_addtime);
			holder.tv_amount = (TextView) item.findViewById(R.id.tv_amount);
			item.setTag(holder);
		} else {
			holder = (ViewHolder) item.getTag();
		}
		CountDetail entity = data.get(position);
		holder.tv_category.setText(entity.getCategory());
		holder.tv_type_addtime.setText(entity.getType_addtime());
		holder.tv_amount.setText(entity.getAmount());
		return item;
	}

	private class ViewHolder {
		TextView tv_category;
		TextView tv_type_addtime;
		TextView tv_amount;
	}
}
