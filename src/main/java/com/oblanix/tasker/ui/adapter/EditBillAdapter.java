/*
 * Builds one row per BillItem showing the name, "x" plus the quantity, and the line amount passed
 * through CurrencySymbolUtils. Rows with quantity 0 are grey and all others black.
 * setLayoutInflater must be called before rows are drawn, because this constructor stores only the
 * context and getView uses the inherited inflater.
 */
package com.oblanix.tasker.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblanix.tasker.R;
import com.oblanix.tasker.city.CurrencySymbolUtils;
import com.oblanix.tasker.network.Entity.BillItem;

/**
 * Bill lines: name, quantity and line total. An out-of-store line (quantity 0) is greyed.
 */
public class EditBillAdapter extends BaseListAdapter<BillItem> {
	private Context context;

	public EditBillAdapter(Context context) {
		this.context = context;
	}

	@Override
	public View getView(int position, View item, ViewGroup parent) {
		ViewHolder holder;
		if (item == null) {
			holder = new ViewHolder();
			item = inflater.inflate(R.layout.item_edit_bill, null);
			holder.tv_name = (TextView) item.findViewById(R.id.tv_name);
			holder.tv_num = (TextView) item.findViewById(R.id.tv_num);
			holder.tv_count = (TextView) item.findViewById(R.id.tv_count);
			item.setTag(holder);
		} else {
			// A recycled row keeps its holder in the tag, so no lookups are repeated.
			holder = (ViewHolder) item.getTag();
		}
		BillItem entity = data.get(position);
		holder.tv_name.setText(entity.getName());
		// For example, quantity 3 shows "x3".
		holder.tv_num.setText("x" + entity.getNum());
		// The double becomes a string by plain concatenation, so 12.5 gives "12.5" and 12.0 gives
		// "12.0".
		holder.tv_count.setText(CurrencySymbolUtils.getSymbolFromat(context, entity.getCount() + ""));
		// The colour is set on every bind, because a recycled row may still be grey from an
		// earlier quantity-0 line.
		int color = entity.getNum() == 0 ? Color.GRAY : Color.BLACK;
		holder.tv_name.setTextColor(color);
		holder.tv_num.setTextColor(color);
		holder.tv_count.setTextColor(color);
		return item;
	}

	private class ViewHolder {
		TextView tv_name;
		TextView tv_num;
		TextView tv_count;
	}
}
