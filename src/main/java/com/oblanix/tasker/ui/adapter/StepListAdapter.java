package com.oblanix.tasker.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblanix.tasker.R;

/**
 * The steps of an order's flow, one row each. Steps before the current one are done (grey), the
 * current one is marked in the theme colour, later ones are plain.
 */
public class StepListAdapter<T> extends BaseListAdapter<T> {
	private Context context;
	private int curStep = -1;

	public StepListAdapter(Context context) {
		this.context = context;
		setLayoutInflater(LayoutInflater.from(context));
	}

	/** index of the current step; -1 when no step is current */
	public void setCurStep(int curStep) {
		this.curStep = curStep;
	}

	@Override
	public View getView(int position, View item, ViewGroup parent) {
		if (item == null) {
			item = inflater.inflate(R.layout.item_order_step, null);
		}
		TextView name = (TextView) item.findViewById(R.id.step_name);
		name.setText((position + 1) + ". " + data.get(position));
		if (position == curStep) {
			name.setTextColor(context.getResources().getColor(R.color.theme_color));
			name.setTypeface(Typeface.DEFAULT_BOLD);
		} else {
			name.setTextColor(position < curStep ? Color.GRAY : Color.BLACK);
			name.setTypeface(Typeface.DEFAULT);
		}
		return item;
	}
}
