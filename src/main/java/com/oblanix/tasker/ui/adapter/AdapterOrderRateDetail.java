/*
 * Renders each OrderRateDetail of the inherited data list as one row with a title and a signed,
 * currency-formatted amount. getView reuses rows through a ViewHolder kept in the view tag. It
 * builds the amount text from getDetail and picks the text colour from isAdd, so the sign and the
 * colour are chosen independently.
 */
package com.oblanix.tasker.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblanix.tasker.R;
import com.oblanix.tasker.city.CurrencySymbolUtils;
import com.oblanix.tasker.network.Entity.OrderRateDetail;

public class AdapterOrderRateDetail extends BaseListAdapter<OrderRateDetail> {
private Context context;

	public AdapterOrderRateDetail(Context context) {
		this.context = context;
		setLayoutInflater(LayoutInflater.from(context));
	}

	@Override
	public View getView(int position, View item, ViewGroup parent) {
		ViewHolder viewHolder;
		if (item == null) {
			viewHolder = new ViewHolder();
			item = inflater.inflate(R.layout.item_order_rate_detai, null);
			viewHolder.tv_detail = (TextView) item.findViewById(R.id.tv_detail);
			viewHolder.tv_title = (TextView) item.findViewById(R.id.tv_title);
			item.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) item.getTag();
		}
		OrderRateDetail entity = data.get(position);
		viewHolder.tv_title.setText(entity.getTitle());
		String detail = "";
		// Only a strictly positive amount gets the "+ " prefix and getSymbolFromat. Zero also
		// takes the other branch and shows with the minus prefix. For a negative value the ASCII
		// minus is stripped from its text form, so it shows as the full-width minus, the currency
		// symbol, then the magnitude.
		if(entity.getDetail()>0){
			detail = "+ "+CurrencySymbolUtils.getSymbolFromat(context,String.valueOf(entity.getDetail()));
		}else {
			detail = "－ "+CurrencySymbolUtils.getSymbol(context)+String.valueOf(entity.getDetail()).replace("-","");
		}
		viewHolder.tv_detail.setText(detail);
		// Colour follows the isAdd flag, not the sign of the amount.
		if(entity.isAdd()){
			viewHolder.tv_detail.setTextColor(context.getResources().getColor(R.color.blue_dark_2));
		}else {
			viewHolder.tv_detail.setTextColor(context.getResources().getColor(R.color.red_light));
		}
		return item;
	}


	private class ViewHolder {
		TextView tv_detail;
		TextView tv_title;
	}
}
