/*
 * Dialog for picking hours of a day as a 24-bit mask, where bit i set means hour i (0–23) is
 * chosen, plus static helpers that turn such masks and dates into strings. The constructor stores
 * the starting mask and inflates the table, and setOnclick marks each hour cell from it. Taps
 * either toggle one hour bit or a whole row of six bits, and confirm hands the position and
 * current mask to SureCallback and closes. getTime, getTimeFormate and getJSONArrayString convert
 * a mask into "start,end" strings and JSON, while getWeekDayNext and getDateDays handle yyyy-MM-dd
 * dates.
 */
package com.oblanix.tasker.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.oblanix.tasker.R;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 时间选择Tag框
 *
 */
public class TimeSelectorDialog extends Dialog implements
		android.view.View.OnClickListener {
	/**
	 * Each row mask covers six consecutive hour bits: 63 is bits 0–5, 4032 is 63<<6 (bits 6–11),
	 * 258048 is bits 12–17 and 16515072 is bits 18–23.
	 */
	public static final int ROW_1 = 63;
	public static final int ROW_2 = 4032;
	public static final int ROW_3 = 258048;
	public static final int ROW_4 = 16515072;
	/**
	 * Selected-hours bitmask, read and changed by the click handlers and returned through
	 * SureCallback on confirm.
	 */
	int flag = 0;
	int postion;
	SureCallback callback;

	public interface SureCallback {
		void submitTag(int postion,int tag);
	}

	private Context mContext;

	public TimeSelectorDialog(Context context,String date,int flag,int postion,SureCallback callback) {
		super(context);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.mContext = context;
		this.flag=flag;
		this.date=date;
		this.postion=postion;
		this.callback=callback;
		initView(context);
	}

	 String date;
	private void initView(Context context) {

		View rootView = LayoutInflater.from(context).inflate(
				R.layout.dialog_time_selector, null);
		RelativeLayout.LayoutParams rootLp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		((TextView) rootView.findViewById(R.id.tv_nowday)).setText(date);
		rootView.findViewById(R.id.confirm).setOnClickListener(this);
		this.addContentView(rootView, rootLp);
		setOnclick(rootView);
	}

	private void setOnclick(View rootView) {

		TableLayout tb = (TableLayout) rootView.findViewById(R.id.hour_table);
		int tbChildCount = tb.getChildCount()
				;
		View tbChild = null;
		View tbRowChild = null;
		// v numbers hour cells in table order across all rows, so each cell's index matches its
		// bit position in flag.
		for (int i = 0, v = 0; i < tbChildCount; i++) {
			tbChild = tb.getChildAt(i);

			// 判断是否是TableRow
			if (tbChild instanceof TableRow) {
				TableRow row = (TableRow) tbChild;
				int rowChildCount = row.getChildCount();
				for (int j = 0; j < rowChildCount; j++) {
					tbRowChild = row.getChildAt(j);
					tbRowChild.setOnClickListener(this);
					// Children 0 and 1 of each row get the click listener but no hour index; child
					// 0 is the row title that setItemSelected marks.
					if (j != 0 && j != 1) {
						isItemSelect(tbRowChild, v,false);
						v++;
					}
				}
			}

		}

	}
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.confirm)
		{
			callback.submitTag(postion,flag);
			this.dismiss();
			return;
		}
		if (v.getTag() == null)
			return;
		// Tags are numeric strings: 0–24 address a single hour bit and 111/222/333/444 a whole
		// row; views without a tag are ignored.
		int tag = Integer.valueOf((String) v.getTag());

		setflag(v, tag);
	}

	private void setflag(View v, int tag) {
		if(tag<0)
			return;
		// Codes above 24 that are not one of the four row codes return without any change.
		if (tag > 24) {
			int cache = 111;
			boolean isSelect = false;
			switch (tag) {
			case 111:
				cache = ROW_1;
				break;
			case 222:
				cache = ROW_2;
				break;
			case 333:
				cache = ROW_3;
				break;
			case 444:
				cache = ROW_4;
				break;
			default:
				return;
			}
			// 设置是否在口袋
			if ((flag & cache) == cache) {
				flag &= ~cache;
				isSelect = false;
			} else {
				flag |= cache;
				isSelect = true;
			}
			// 设置选择状态
			setItemSelected(v, isSelect,false);
		} else {
			isItemSelect(v, tag,true);
		}
	}

	/**
	 * Tests bit tag by clearing it and comparing: with tag 3, cache is 8, and flag 8 gives
	 * cachceflag 0, so the bit counts as set. With isUpdate true the bit is toggled and the row
	 * title refreshed; with isUpdate false (initial drawing) the view only mirrors flag.
	 */
	private void isItemSelect(View v, int tag,boolean isUpdate) {
		int cache = 1 << tag;
		int cachceflag = flag & ~cache;
		if (flag != cachceflag) {
			// 设置出口袋 等于按钮取消被点击
			if(isUpdate){
				flag = cachceflag;
				v.setSelected(false);
				// Clearing any hour leaves the row incomplete, so its title is deselected.
				setItemSelected(v, false, true);
			}else{
				v.setSelected(true);
				// During setup a selected cell also checks whether its row is full, lighting the
				// title.
				setRowIn(v);
			}
		} else {
				// 设置进口袋 等于按钮被点击
				if(isUpdate){
					flag |= cache;
					v.setSelected(true);
					setRowIn(v);
				} else{
					v.setSelected(false);
				}
				
		}
	}

	/**
	 * Selects the row title when every hour bit of the view's row is set in flag; it never
	 * deselects the title, which isItemSelect does when a bit is cleared.
	 */
	private void setRowIn(View v) {
		TableRow row=(TableRow) v.getParent();
		int cache=0;
		switch (row.getId()) {
		case  R.id.row_1:
			cache=ROW_1;
			break;
		case R.id.row_2:
			cache=ROW_2;
			break;
		case R.id.row_3:
			cache=ROW_3;
			break;
		case R.id.row_4:
			cache=ROW_4;
			break;
		default:
			break;
		}
		if((flag&cache)==cache)
		{
			setItemSelected(v, true, true);
		}
		
	}

	/**
	 * 设置选择状态
	 * 
	 * @param v
	 * @param isSelect
	 * @param isSetTitle
	 *            是否只设置行标题的选择状态
	 */
	private void setItemSelected(View v, boolean isSelect, boolean isSetTitle) {
		TableRow tbRow = (TableRow) v.getParent();

		// 设置后面选中
		if (isSetTitle) {
			tbRow.getChildAt(0).setSelected(isSelect);
		} else {
			for (int j = 0; j < tbRow.getChildCount(); j++) {
				tbRow.getChildAt(j).setSelected(isSelect);

			}
		}
	}
	
/**
 * 获取时间格式
 * @param date 2014-08-05
 * @param flag 数值
 * @return
 */
	public static List<String> getTime(String date,int flag){
		// A zero mask yields null rather than an empty list, so callers must handle null.
		List<String> listS=null;
		if(flag==0)
			return listS;
		listS=new ArrayList<String>();
		for (int i = 0; i < 24; i++) {
			int cache = 1 << i;
			int cachceflag = flag & ~cache;
			// Entries come out in ascending hour order and bits above 23 are ignored; e.g. date D
			// with flag 8 (bit 3) adds "D 03:00:00,D 03:59:59".
			if (flag != cachceflag) {
			listS.add(date+" "+getTimeFormate(i, false)+","+date+" "+getTimeFormate(i, true));
				
			}
		}
		
		return listS;
	
	}
	/**
	 * 获取抽象的时间格式..
	 * @param tag
	 * @param isEnd
	 * @return
	 */
	public static String getTimeFormate(int tag,boolean isEnd) {
		String endFlag ;
		if(isEnd)
		endFlag= ":59:59";
		else
		endFlag=":00:00";
		
		String formateTime;
		// Pads one-digit hours: tag 7 gives "07:00:00", or "07:59:59" when isEnd.
		if(tag<10)
			formateTime="0"+tag+endFlag;
		else
			formateTime=tag+endFlag;
		return formateTime;
	}
	/**
	 * 获取JSONArray格式
	 * @param listS
	 * @return
	 */
	public static String getJSONArrayString(List<String> listS){
		Gson jsonarray=new Gson();
		// Gson writes the list as a JSON array of strings; a null list gives "null".
		return jsonarray.toJson(listS);
	}
	
/**
 * 从指定日期起连续7天的日期
 * @param 0 取当天 1取第二天...
 * @return
 */
	public static String[] getWeekDayNext(int nowDay) {
		String[] out=new String[7];
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd"); 
		 Calendar c=Calendar.getInstance(); 
		 // Starts nowDay days from today, then steps one day at a time, so nowDay 1 yields
		 // tomorrow through seven days from today, with Calendar rolling over month and year ends.
		 c.add(c.DATE, nowDay);
		out[0]=sdf.format(c.getTime());
		 for (int i = 1; i < 7; i++) {
		      c.add(c.DATE, 1);  
				out[i]=sdf.format(c.getTime());
		}
		return out;
	}
	
	/** 
     * 计算两个日期相差的天数
     * @param date1 
     * @param date2 
     * @return 
     */  
    public static int getDateDays(String date1,String date2){  
    	// Equal strings return 0 without parsing.
    	if(date1.equals(date2))
    		return 0;
        SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd");  
        long multi = 0;  
        try{  
            Date now = simpleFormat.parse(date1);  
            Date date = simpleFormat.parse(date2);  
            // Rounding rather than truncating absorbs a 23- or 25-hour day across a
            // daylight-saving change, e.g. 25 hours gives 1.
            multi = now.getTime() - date.getTime();  
            // Positive when date1 is later; the span rounds to whole days, and a parse failure
            // returns 0.
            multi=Math.round(multi/(1000.0*60*60*24));//转换成天
        }catch (Exception e) { }  
        
        return (int) multi;  
    }  
}
