/*
 * Keeps a numeric flag for each of the next seven days and submits them as a timetable. Each day
 * is a BeanSelect whose name is the date label and whose id holds the flag as text. Rows are
 * rebuilt from the comma-separated "data_statu" preference, which stores a base date followed by
 * one flag per day. Tapping a row opens TimeSelectorDialog, which reports the new flag back
 * through submitTag. Submitting expands every flag into time strings on a background thread and
 * posts them to the handler, which sends addTimeTable; on success the flags are saved with today's
 * date and the screen closes.
 */
package com.oblanix.tasker.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.tasker.KMApplication;
import com.oblanix.tasker.R;
import com.oblanix.tasker.common.ResponseErrorHander;
import com.oblanix.tasker.common.SysUtils;
import com.oblanix.tasker.common.ToastMessage;
import com.oblanix.tasker.network.ApiRequstAction;
import com.oblanix.tasker.network.Entity.BeanSelect;
import com.oblanix.tasker.network.VolleyRequestUtil;
import com.oblanix.tasker.ui.adapter.DateTimeAdapter;
import com.oblanix.tasker.ui.base.BaseSubActivity;
import com.oblanix.tasker.ui.dialog.CustomProgress;
import com.oblanix.tasker.ui.dialog.TimeSelectorDialog;
import com.oblanix.tasker.ui.view.InnerListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DateOrderTimeActivity extends BaseSubActivity implements
		AdapterView.OnItemClickListener, TimeSelectorDialog.SureCallback {

	private static final String TAG = "DateOrderTimeActivity";
	private DateTimeAdapter adapter;
	private InnerListView l_list;
	private Context mContext;
	private List<BeanSelect> timeData;
	String nowDay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_data_ordertime);
		mContext = this;
		initUI();
	}

	private void initUI() {
		adapter = new DateTimeAdapter(this);
		findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitData();
			}
		});
		l_list = (InnerListView) findViewById(R.id.list_date);
		l_list.setAdapter(adapter);
		setData();
		l_list.setOnItemClickListener(this);
	}

	private void setData() {
		timeData = new ArrayList<BeanSelect>();
		// nowDay is used twice: as the reference for shifting stored flags here, and as the first
		// field written back to the preference on success.
		nowDay = SysUtils.getDateFormat2();
		// 未来七天日期
		String[] now_days = TimeSelectorDialog.getWeekDayNext(1);
		// With nothing stored, all seven days start with flag "0".
		if (TextUtils.isEmpty(KMApplication.getInstance().getSharedPreferences()
				.getString("data_statu"))) {
			for (int i = 0; i < 7; i++) {
				timeData.add(new BeanSelect("0", now_days[i]));
			}
		} else {
			// 本地存储日期tag
			String[] data_statu = KMApplication.getInstance()
					.getSharedPreferences().getString("data_statu")
					.split(",");
			// 今天与存储首日相差的天数
			int t = TimeSelectorDialog.getDateDays(nowDay, data_statu[0]);
			// t is the day offset from getDateDays, with negatives treated as zero. With t = 2,
			// day i=0 reads data_statu[3] and day i=4 reads data_statu[7]. Days i=5 and i=6 fall
			// past the stored week and get "0", so stored flags move with the calendar.
			if (t < 0)
				t = 0;
			for (int i = 0; i < 7; i++) {
				// The +1 skips index 0, which holds the stored date rather than a flag.
				if (i + t < 7)
					timeData.add(new BeanSelect(data_statu[i + 1 + t],
							now_days[i]));
				else
					timeData.add(new BeanSelect("0", now_days[i]));
			}
		}
		adapter.update(timeData);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The id must parse as an integer or Integer.valueOf throws. The row position is passed so
		// submitTag can find this row again.
		BeanSelect cache = timeData.get(position);
		TimeSelectorDialog dialog = new TimeSelectorDialog(this,
				cache.getName(), Integer.valueOf(cache.getId()), position,
				this);
		dialog.show();
	}

	@Override
	public void submitTag(int postion, int flag) {
		BeanSelect cache = timeData.get(postion);
		cache.setId(String.valueOf(flag));
		timeData.set(postion, cache);
		adapter.update(timeData);
		adapter.notifyDataSetChanged();
	}

	private void submitData() {
		// Assigns the dialog field declared further down, which both request listeners dismiss.
		dialog = CustomProgress.show(this, getString(R.string.loading), false,
				null);

		// The expansion runs off the main thread and its result is posted to handler. That handler
		// was created while the activity was built, so addTimeTable is called on that thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				List<String> cacheLsit = new ArrayList<String>();
				for (int i = 0; i < timeData.size(); i++) {
					BeanSelect item = timeData.get(i);
					List<String> itemList = TimeSelectorDialog.getTime(
							item.getName(), Integer.valueOf(item.getId()));
					// Days for which getTime returns null add no entries.
					if (itemList != null)
						cacheLsit.addAll(itemList);
				}
				// An empty result is sent as null, so addTimeTable receives null rather than an
				// empty list.
				if (cacheLsit.size() > 0)
					sendToHandler(1, cacheLsit);
				else
					sendToHandler(1, null);
			}
		}).start();

	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (msg.obj != null) {
					ApiRequstAction.addTimeTable(TAG, mContext,
							KMApplication.getInstance().getToken(),
							(List<String>) msg.obj, reqSuccessListener(),
							reqErrorListener());
				} else {
					ApiRequstAction.addTimeTable(TAG, mContext,
							KMApplication.getInstance().getToken(), null,
							reqSuccessListener(), reqErrorListener());
				}
			}
		}

	};
	Dialog dialog;

	public void sendToHandler(int what, List<String> msg) {
		Message message = handler.obtainMessage();
		message.obj = msg;
		message.what = what;
		handler.sendMessage(message);
	}

	public Response.Listener<JSONObject> reqSuccessListener() {
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {

				dismissDialog();
				try {
					int error = response.getInt("error");
					if (error != 0) {
						ResponseErrorHander.handleError(response,
								DateOrderTimeActivity.this, true);
					} else {
						// Builds "nowDay,f0,f1,...,f6", the format setData later splits, with
						// index 0 the date.
						StringBuilder cache = new StringBuilder(nowDay);
						for (int i = 0; i < timeData.size(); i++) {
							cache.append("," + timeData.get(i).getId());
						}
						KMApplication.getInstance().getSharedPreferences()
								.setString("data_statu", new String(cache));
						ToastMessage.show(DateOrderTimeActivity.this,
								getString(R.string.submit_success));
						finish();
					}
				} catch (JSONException e) {
					dismissDialog();
					ToastMessage
							.show(DateOrderTimeActivity.this,
									getString(R.string.erro_network));
					e.printStackTrace();
				}

			}
		};
	}

	/**
	 * On a network failure nothing is saved and the screen stays open so the user can submit
	 * again.
	 */
	public Response.ErrorListener reqErrorListener() {

		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissDialog();
				ToastMessage.show(DateOrderTimeActivity.this,
						getString(R.string.erro_network));
			}
		};
	}

	private void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any addTimeTable request still pending under this TAG.
		VolleyRequestUtil.cancelRequest(TAG);
	}
}
