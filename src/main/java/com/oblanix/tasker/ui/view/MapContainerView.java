/*
 * RelativeLayout container for a map area. autoZoom switches a given view's height between a
 * minimum and a maximum on each call and reports which way it went. convertPixelsToDp is a static
 * pixel-to-dp conversion based on screen density.
 */
package com.oblanix.tasker.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * 地图视图
 * 
 */
public class MapContainerView extends RelativeLayout {
	private static final String TAG = "PullView";
	private Context mContext;
	/**
	 * Return codes of autoZoom: 0 means expanded to maxSize, 1 means collapsed to minSize.
	 */
	private final int RET_ZOOM_IN = 0;
	private final int RET_ZOOM_OUT = 1;

	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param attrs
	 */
	public MapContainerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();
	}

	public MapContainerView(Context context) {
		super(context);
		this.mContext = context;
		init();
	}

	private void init() {

	}

	/**
	 * 方法：地图的隐藏或显示
	 * 
	 * @return
	 */
	public int autoZoom(ViewGroup zoomView, int minSize, int maxSize) {
		int retValue = RET_ZOOM_IN;
		// getHeight is 0 before the first layout, so a view that has not been laid out yet is
		// treated as collapsed and expands.
		int orginHeight = zoomView.getHeight();
		// Example: minSize 200 and maxSize 800. A height of 200 becomes 800 and returns 0, and a
		// later call at 800 drops back to 200 and returns 1.
		if (orginHeight <= minSize) {
			// New params replace the old ones, so any rules or margins previously set on zoomView
			// are dropped.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, maxSize);
			zoomView.setLayoutParams(layoutParams);
			retValue = RET_ZOOM_IN;
		} else {
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, minSize);
			zoomView.setLayoutParams(layoutParams);
			retValue = RET_ZOOM_OUT;
		}

		return retValue;
	}

	public static float convertPixelsToDp(float px, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// densityDpi / 160 is the scale factor: at 480 dpi it is 3, so 300 px becomes 100 dp.
		float dp = px / (metrics.densityDpi / 160f);
		return dp;

	}
}
