/*
 * DialogFragment around a DatePickerDialog that opens on today's date and accepts only dates up to
 * the day the fragment was created. It passes the chosen year, zero-based month and day to a
 * DateBack. Rejected dates only show a toast, and accepted ones are stored so that a later dialog
 * reopens on them.
 */
package com.oblanix.tasker.ui.fragment;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.widget.DatePicker;

import com.oblanix.tasker.R;
import com.oblanix.tasker.common.ToastMessage;

import java.util.Calendar;

/**
 * 创建日期Dialog
 *
 */
@SuppressLint("NewApi") public class DateDialogFragment extends DialogFragment {
	@SuppressWarnings("unused") private int mYear;			// 年 
	@SuppressWarnings("unused") private int mMonth;
	@SuppressWarnings("unused") private int mDay;
	private DateBack back;
	private Context context;
	private Calendar clendar;
	@SuppressWarnings("unused") private boolean isGetResult = false;
	
	public interface DateBack {
		public void setBack(int year, int month, int day);
	}

	/**
	 * No-argument constructor for re-creation by the framework; onCreateDialog then fills in
	 * context and callback from the host activity.
	 */
	public DateDialogFragment() {
		this(null, null);
	}

	public DateDialogFragment(DateBack back,Context context) {
		super();
		this.context = context;
		this.back = back;
		clendar = Calendar.getInstance();
		mYear = clendar.get(Calendar.YEAR);
		mMonth = clendar.get(Calendar.MONTH);
		mDay = clendar.get(Calendar.DAY_OF_MONTH);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (context == null) {
			context = getActivity();
		}
		// If no callback was passed and the activity does not implement DateBack, accepted dates
		// are stored but reported to no one.
		if (back == null && getActivity() instanceof DateBack) {
			back = (DateBack) getActivity();
		}
		// mYear, mMonth and mDay hold today or the last accepted date.
		DatePickerDialog dpd = new DatePickerDialog(context, mDateSetListener,
				mYear, mMonth, mDay);
		return dpd;
	}

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker datePicker, int year, int month,
				int day) {
			String errText = getString(R.string.birth_must_less_current_date);
			// Compares year, then month, then day against the creation-time calendar, so any later
			// date is rejected. For example, with the current month at index 5, any day in month 6
			// of the same year shows the error. Months are zero-based, as in Calendar.MONTH.
			if (year > clendar.get(Calendar.YEAR)) {
				ToastMessage.show(context, errText);
			} else if(year == clendar.get(Calendar.YEAR) && month > clendar.get(Calendar.MONTH)){
				ToastMessage.show(context, errText);
			} else if(year == clendar.get(Calendar.YEAR) && month == clendar.get(Calendar.MONTH) && day > clendar.get(Calendar.DAY_OF_MONTH)){
				ToastMessage.show(context, errText);
			} else {
				mYear = year;
				mMonth = month;
				mDay = day;
				
				if (back != null) {
					back.setBack(mYear, mMonth, mDay);
				}
			}
		}
	};
}
