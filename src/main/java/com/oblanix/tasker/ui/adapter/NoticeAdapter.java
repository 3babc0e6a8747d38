/*
 * Shows Notice entries with a title, detail, formatted date and an unread marker. update is
 * overridden to call notifyDataSetChanged right after super.update, so callers refresh the list
 * with that single call.
 */
package com.oblanix.tasker.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblanix.tasker.R;
import com.oblanix.tasker.city.DateFormatUtils;
import com.oblanix.tasker.network.Entity.Notice;

import java.util.List;

public class NoticeAdapter extends BaseListAdapter<Notice> {
	
	@Override
	public void update(List<Notice> list){
		super.update(list);
		// Refreshes the list view as soon as new data is handed over, so the displayed rows keep
		// in step with the data.
		notifyDataSetChanged();
	}

	public NoticeAdapter(Context context) {
		setLayoutInflater(LayoutInflater.from(context));
	}

	@Override
	public View getView(int position, View item, ViewGroup parent) {
		ViewHolder viewHolder;
		if (item == null) {
			viewHolder = new ViewHolder();
			item = inflater.inflate(R.layout.notice_item, null);
			viewHolder.tv_title = (TextView) item.findViewById(R.id.tv_title);
			viewHolder.tv_detail = (TextView) item.findViewById(R.id.tv_detail);
			viewHolder.tv_date = (TextView) item.findViewById(R.id.tv_date);
			viewHolder.img_isRead = (ImageView) item.findViewById(R.id.img_isRead);
			item.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) item.getTag();
		}
		Notice entity = data.get(position);
		viewHolder.tv_title.setText(entity.getTitle());
		viewHolder.tv_detail.setText(entity.getDetail());
		viewHolder.tv_date.setText(DateFormatUtils.getDateFromat(entity.getDate()));
		// The unread marker is visible only for notices not yet read and set back to GONE for read
		// ones, so a reused row never keeps a stale marker.
		if(entity.isIsRead()){
			viewHolder.img_isRead.setVisibility(View.GONE);
		}else{
			viewHolder.img_isRead.setVisibility(View.VISIBLE);
		}
		return item;
	}

	private class ViewHolder {
		TextView tv_title;
		TextView tv_detail;
		TextView tv_date;
		ImageView img_isRead;
	}
}
