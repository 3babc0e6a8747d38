package com.oblanix.tasker.ui.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.oblanix.tasker.city.CurrencySymbolUtils;

/**
 * TextView that styles part of its text with size and colour spans. Every setter replaces the
 * whole text.
 */
public class CurrencySpanTextView extends TextView {

	private Context mContext;
	boolean isMeasure = false;
	private String mSymbol;
	public CurrencySpanTextView(Context context) {
		super(context);
		this.mContext = context;
	}

	public CurrencySpanTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}
	public CurrencySpanTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	this.mContext = context;

	}

	/**
	* 设置价格的方法，传入价格字符串，以及前景色和字体大小
	* @param text 如"35"
	* @param color Color.rgb(206, 0, 0)
	* @param size
	*/
	public void setPrice (String text,int color,int size) {
		//获取到了带币种符号的
		String strShow = CurrencySymbolUtils.getSymbolFromatCn(mContext,text);

		//strShow：带币种符号的价格
		//text:价格
		int start = strShow.indexOf(text);
		// The text must occur in the formatted string, or start is -1 and setSpan rejects the
		// range. Example: if "35" is formatted as "X35", the span covers 1 to 3.
		int len = text.length();

		setSpanText(strShow, start, start+len, color, size);
	}
	/**
	* 设置 SpanText前景色的简单方法，作用范围start到end
	* @param text
	* @param start 开始坐标
	* @param end 结束坐标
	* @param color Color.rgb(206,0,0)
	*/
	public void setSpanTextColor (String text,int start,int end,int color) {
		// start and end must lie within text, with start <= end.
		SpannableString spannableString = new SpannableString(text);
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
	public void setSpanTextSize (String text,int start,int end,int size) {
		SpannableString spannableString = new SpannableString(text);
		spannableString.setSpan(new AbsoluteSizeSpan(size), start, end, 0);
		super.setText(spannableString);
	}
	/**
	* 设置 SpanText大小，前景色的简单方法
	* @param text
	* @param start 开始坐标
	* @param end 结束坐标
	* @param color Color.rgb(206, 0, 0)
	* @param size
	*/
	public void setSpanText (String text,int start,int end,int color,int size) {
		// Both spans cover the same range. Earlier spans are not kept, because the text is rebuilt
		// on each call.
		SpannableString spannableString = new SpannableString(text);
		spannableString.setSpan(new AbsoluteSizeSpan(size), start, end, 0);
		spannableString.setSpan(new ForegroundColorSpan(color), start, end, 0);
		super.setText(spannableString);
	}
}
