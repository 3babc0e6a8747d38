/*
 * Shows the task list fetched from the server and opens a detail screen for the tapped task. init
 * binds an empty adapter, shows a progress dialog and sends the task-list request with TAG and the
 * app's token. The success listener replaces mData with the parsed array and hands it to the
 * adapter, or shows the reminder view when the array is empty. Both listeners dismiss the dialog
 * first. onItemClick indexes mData by position, and onDestroy cancels requests still pending under
 * TAG.
 */
package com.oblanix.tasker.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.tasker.KMApplication;
import com.oblanix.tasker.R;
import com.oblanix.tasker.common.KMLog;
import com.oblanix.tasker.common.ResponseErrorHander;
import com.oblanix.tasker.common.ToastMessage;
import com.oblanix.tasker.network.ApiRequstAction;
import com.oblanix.tasker.network.Entity.TaskCenter;
import com.oblanix.tasker.network.VolleyRequestUtil;
import com.oblanix.tasker.ui.adapter.TaskCenterAdapter;
import com.oblanix.tasker.ui.base.BaseSubActivity;
import com.oblanix.tasker.ui.dialog.CustomProgress;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务中心
 */
public class TaskCenterActivity extends BaseSubActivity implements AdapterView.OnItemClickListener {

	/**
	 * Doubles as the request tag, so onDestroy can cancel exactly the requests this screen
	 * started.
	 */
	private static final String TAG = "TaskCenterActivity";
	private TaskCenterAdapter adapter;
	/**
	 * Replaced as a whole on each non-empty response, not appended to; onItemClick indexes it, so
	 * it must stay the same list the adapter was last given.
	 */
	private List<TaskCenter> mData;
	private Context mContext;
	private ListView mlist;
	private Dialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		mContext = this;
		init();
	}

	private void init() {
		mData = new ArrayList<TaskCenter>();
		adapter = new TaskCenterAdapter(this);
		mlist = (ListView) findViewById(R.id.mlist);
		mlist.setAdapter(adapter);
		// The adapter gets the empty list so the ListView has valid content before the response
		// arrives.
		adapter.update(mData);

		mlist.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Skipped while the first row is at the top; otherwise the last visible position
				// goes to the adapter, e.g. first 3 and 5 visible gives 3 + 5 - 1 = 7.
				if (firstVisibleItem != 0) {
					adapter.setAnimFalse(firstVisibleItem + visibleItemCount - 1);
				}
				KMLog.i(firstVisibleItem + "-----" + visibleItemCount);
			}
		});
		mlist.setOnItemClickListener(this);
		// Shown before the request is sent; both listeners dismiss it, so it closes on success,
		// server error or network failure.
		mDialog = CustomProgress.show(TaskCenterActivity.this, getString(R.string.loading), false, null);
		ApiRequstAction.getTaskCenterList(TAG, mContext, KMApplication.getInstance().getToken(), reqSuccessListener(), reqErrorListener());
	}

	public Response.Listener<JSONObject> reqSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				dialogDismiss();
				// The dialog is dismissed before this check, so it closes even when the method
				// returns early.
				if (mContext == null)
					return;
				try {
					// An error value of 0 means success; any other value passes the whole response
					// to ResponseErrorHander.
					if (0 == response.getInt("error")) {
						// An empty array keeps the previous mData and adapter contents and only
						// shows the reminder text.
						if (response.getJSONArray("data").length() > 0) {
							findViewById(R.id.tv_remind).setVisibility(View.GONE);
							mData = TaskCenter.parse(response.getJSONArray("data"));
							adapter.update(mData);
						} else {
							findViewById(R.id.tv_remind).setVisibility(View.VISIBLE);
						}
					} else {
						ResponseErrorHander.handleError(response, mContext, true);
					}
				} catch (JSONException e) {
					// A missing "error" or "data" key also lands here, so the parser message is
					// shown as a toast.
					ToastMessage.show(mContext, e.getMessage());
					e.printStackTrace();
				}
			}
		};
	}

	public Response.ErrorListener reqErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dialogDismiss();
				// The list is left as it was; only a generic network message is shown.
				ToastMessage.show(mContext, getString(R.string.erro_network));
			}
		};
	}

	private void dialogDismiss() {
		if (mDialog != null && mDialog.isShowing())
			mDialog.dismiss();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
		Intent intent = new Intent(mContext, TaskDetailActivity.class);
		// Sent as a serializable extra under "item", the key TaskDetailActivity reads back.
		intent.putExtra("item", mData.get(position));
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any request still queued under TAG when the screen closes.
		VolleyRequestUtil.cancelRequest(TAG);
	}
}
