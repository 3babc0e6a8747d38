/*
 * Drives a navigation menu list from NavigationMenuItem entries. Each row shows an icon glyph in a
 * bundled icon font and a label from a string resource. Checked items get a blue background with
 * white text; the others get black text, a grey glyph and a row background chosen by whether the
 * label is the setting string. A separate indexChecked position, set through setItemChecked, only
 * toggles the pressed state.
 */
package com.oblanix.tasker.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblanix.tasker.R;
import com.oblanix.tasker.network.Entity.NavigationMenuItem;

import java.util.List;

public class MenuListAdapter<T> extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<NavigationMenuItem> mObjects;
	/**
	 * Position shown as pressed. The initial -1 matches no row, so nothing is pressed until
	 * setItemChecked is called.
	 */
	int indexChecked = -1;
	private Typeface ty;
	
	public MenuListAdapter(Context context, List<NavigationMenuItem> objects) {
		init(context, objects);
	}
	
	private void init(Context context, List<NavigationMenuItem> objects) {
		mContext = context;
		mObjects = objects;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The icon font is loaded once per adapter and reused for every row.
		ty = Typeface.createFromAsset(mContext.getAssets(),"iconfont/iconfont.ttf");
	}
	
	public void dataChanged(List<NavigationMenuItem> list) {

		mObjects = list;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public Object getItem(int position) {
		return mObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Returns -1 when the item is not in the list; indexOf matches by equals.
	 */
	public int getPosition(T item){
		return mObjects.indexOf(item);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		if (null == convertView) {
			v = mInflater.inflate(R.layout.menu_item, parent, false);
		} else {
			v = convertView;
		}
		NavigationMenuItem item = (NavigationMenuItem)getItem(position);
		int nameId = item.getItemLog();
		int iconId = item.getItemIcon();
		TextView ib = (TextView) v.findViewById(R.id.item_icon);
		ib.setTypeface(ty);
		// getItemIcon and getItemLog both hold string resource ids; the icon string is a glyph
		// that shows as an icon only through the typeface set just above.
		ib.setText(mContext.getResources().getString(iconId));
		TextView tv = (TextView) v.findViewById(R.id.item_name);
		tv.setText(mContext.getResources().getString(nameId));
		if (position == indexChecked) {
			v.setPressed(true);
		} else {
			v.setPressed(false);
		}
		if (item.isChecked()) {
			v.setBackgroundColor(mContext.getResources().getColor(
					R.color.blue_dark));
			tv.setTextColor(mContext.getResources().getColor(R.color.white));
			ib.setTextColor(mContext.getResources().getColor(R.color.white));
		} else {
			tv.setTextColor(mContext.getResources().getColor(R.color.black));
			ib.setTextColor(mContext.getResources().getColor(R.color.gray_dark));
			if (nameId != R.string.setting) {
				v.setBackgroundResource(R.drawable.menu_item_bg);
			} else {
				v.setBackgroundResource(R.drawable.menu_item_line_bg);
			}
		}
		return v;
	}
	
	void setItemChecked(int position) {
		indexChecked = position;
	}

}
