/*
 * Shows each photo URL as a thumbnail. The URL is passed through ImageUtils.getScaleImageUrl with
 * "100" and then loaded into iv_image by GlideRequestUtil. setLayoutInflater must be called first,
 * because the constructor keeps only the context.
 */
package com.oblanix.tasker.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.oblanix.tasker.KMApplication;
import com.oblanix.tasker.R;
import com.oblanix.tasker.common.ImageUtils;
import com.oblanix.tasker.network.GlideRequestUtil;

/**
 * Thumbnails of an order's photo URLs, for a grid.
 */
public class ImageAdapter extends BaseListAdapter<String> {
	private Context context;

	public ImageAdapter(Context context) {
		this.context = context;
	}

	@Override
	public View getView(int position, View item, ViewGroup parent) {
		if (item == null) {
			item = inflater.inflate(R.layout.item_image, null);
		}
		// The image is looked up and loaded on every bind, so a recycled cell always gets this
		// position's URL.
		ImageView image = (ImageView) item.findViewById(R.id.iv_image);
		String url = ImageUtils.getScaleImageUrl(KMApplication.getInstance(), data.get(position), "100");
		GlideRequestUtil.imageLoadUrl(context, url, image, true);
		return item;
	}
}
