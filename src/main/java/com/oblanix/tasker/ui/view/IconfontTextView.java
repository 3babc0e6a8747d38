/*
 * TextView that loads its typeface from the bundled asset "iconfont/iconfont.ttf" each time it is
 * attached to a window, so its characters are drawn from that font. onMeasure can force a square
 * size equal to the width spec's size when isMeasure is true, and measures normally otherwise. Two
 * helpers replace the whole text with a SpannableString in which one range gets either a
 * foreground color or an absolute pixel size.
 */
package com.oblanix.tasker.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**     
 * Iconfont     
 */
public class IconfontTextView extends TextView{
	
	private Context mContext;
	/**
	 * Package-visible and false by default. When true, height is made equal to width: a width spec
	 * of 120 px gives 120 × 120.
	 */
	boolean isMeasure = false;
	public IconfontTextView(Context context) {
		super(context);
		this.mContext = context;
	}

	public IconfontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	public IconfontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.mContext = context;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The asset path is relative to the app's assets folder, read through mContext.
		String ttfPath = "iconfont/iconfont.ttf";
		Typeface typeface = Typeface.createFromAsset(mContext.getAssets(),
				ttfPath);
		// set the typeface or text view label
		setTypeface(typeface);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(isMeasure) {
            // The spec's mode is ignored here; only its size is used for both dimensions.
            int mWidth = View.MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension(mWidth, mWidth);
        }else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
	}

	/**
	* 设置 SpanText前景色的简单方法，作用范围start到end
	* @param text
	* @param start 开始坐标
	* @param end 结束坐标
	* @param color Color.rgb(206,0,0)
	*/
	public void setSpanTextColor (String text, int start, int end, int color) {
		SpannableString spannableString = new SpannableString(text);
		// Flag 0 is passed, and start and end must lie within the text with start ≤ end, or
		// setSpan throws.
		spannableString.setSpan(new ForegroundColorSpan(color), start, end, 0);
		super.setText(spannableString);
	}
	
	/**
	* 设置 SpanText大小的简单方法，作用范围start到end
	* @param text
	* @param start 开始坐标
	* @param end 结束坐标
	* @param size 像素
	*/
	public void setSpanTextSize (String text, int start, int end, int size) {
		SpannableString spannableString = new SpannableString(text);
		// AbsoluteSizeSpan without a dip flag treats size as pixels, so 24 means 24 px on every
		// screen density.
		spannableString.setSpan(new AbsoluteSizeSpan(size), start, end, 0);
		super.setText(spannableString);
	}


}
