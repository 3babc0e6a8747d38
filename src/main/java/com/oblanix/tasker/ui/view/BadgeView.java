/*
 * A red rounded TextView used as a count badge. Callers set its text and visibility, and
 * setBadgePosition moves it within a FrameLayout parent by setting the gravity in its layout
 * params.
 */
package com.oblanix.tasker.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small count badge (white text on a red round background) placed in a corner of the
 * FrameLayout that holds it. Positions: 1 top left, 2 top right, 3 bottom left, 4 bottom right,
 * 5 centre.
 */
public class BadgeView extends TextView {
	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_BOTTOM_LEFT = 3;
	public static final int POSITION_BOTTOM_RIGHT = 4;
	public static final int POSITION_CENTER = 5;

	public BadgeView(Context context) {
		this(context, null);
	}

	public BadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.parseColor("#E53935"));
		// A 10dp corner radius on an 18dp minimum size makes a short badge round and a longer one
		// pill-shaped.
		background.setCornerRadius(10 * density);
		setBackgroundDrawable(background);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		int pad = (int) (5 * density);
		setPadding(pad, 0, pad, 0);
		setMinWidth((int) (18 * density));
		setMinHeight((int) (18 * density));
	}

	/**
	 * Any value outside 1 to 5 falls back to top right. The gravity applies only when the badge
	 * already has FrameLayout layout params, that is, once it has been added to a FrameLayout;
	 * before that, or in another parent, the call does nothing.
	 */
	public void setBadgePosition(int position) {
		int gravity;
		switch (position) {
			case POSITION_TOP_LEFT:
				gravity = Gravity.LEFT | Gravity.TOP;
				break;
			case POSITION_BOTTOM_LEFT:
				gravity = Gravity.LEFT | Gravity.BOTTOM;
				break;
			case POSITION_BOTTOM_RIGHT:
				gravity = Gravity.RIGHT | Gravity.BOTTOM;
				break;
			case POSITION_CENTER:
				gravity = Gravity.CENTER;
				break;
			case POSITION_TOP_RIGHT:
			default:
				gravity = Gravity.RIGHT | Gravity.TOP;
				break;
		}
		ViewGroup.LayoutParams lp = getLayoutParams();
		if (lp instanceof FrameLayout.LayoutParams) {
			((FrameLayout.LayoutParams) lp).gravity = gravity;
			setLayoutParams(lp);
		}
	}

	public void show() {
		setVisibility(VISIBLE);
	}

	public void hide() {
		// GONE rather than INVISIBLE, so the hidden badge takes no space.
		setVisibility(GONE);
	}
}
