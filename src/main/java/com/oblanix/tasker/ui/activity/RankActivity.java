/*
 * Shows a task ranking list with two tabs, each tied to a server ranking type: "2" for the btn_in
 * tab and "1" for the newbie tab. initUI selects the first tab and calls loadData, which shows a
 * blocking progress dialog and sends a request tagged with TAG. The success listener parses the
 * list, sets the title to the ranking period and caches the result under its type. onClick reuses
 * a tab's cached list when it has entries and otherwise requests it again, and onDestroy cancels
 * every request carrying TAG.
 */
package com.oblanix.tasker.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.tasker.R;
import com.oblanix.tasker.city.DateFormatUtils;
import com.oblanix.tasker.common.ResponseErrorHander;
import com.oblanix.tasker.common.ToastMessage;
import com.oblanix.tasker.network.ApiRequstAction;
import com.oblanix.tasker.network.Entity.CountDetail;
import com.oblanix.tasker.network.VolleyRequestUtil;
import com.oblanix.tasker.ui.adapter.CountDetailListAdapter;
import com.oblanix.tasker.ui.base.BaseSubActivity;
import com.oblanix.tasker.ui.dialog.CustomProgress;
import com.oblanix.tasker.ui.view.InnerListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RankActivity extends BaseSubActivity implements View.OnClickListener {
	
	private static final String TAG = "RankActivity";
	
	private Context mContext;
	private TextView btn_in;
	private TextView btn_newbie;
	private TextView tv_title;
	/**
	 * These are per-type caches. An empty list means that type has returned no rows yet, so
	 * selecting its tab sends a new request.
	 */
	private List<CountDetail> mAllData;
	private List<CountDetail> mNewbieData;
	private InnerListView mList;
	private CountDetailListAdapter adapter;
	private Dialog mDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rank);
		mContext = this;
		initUI();
	}
	private void initUI() {
		mAllData = new ArrayList<CountDetail>();
		mNewbieData  = new ArrayList<CountDetail>();
		adapter = new CountDetailListAdapter(this);
		mList = (InnerListView) findViewById(R.id.mlist);
		mList.setAdapter(adapter);
		// Binds the empty list so the view has no rows until the first response arrives.
		adapter.update(mAllData);
		btn_in = (TextView) findViewById(R.id.btn_in);
		btn_newbie  = (TextView) findViewById(R.id.btn_newbie);
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_in.setOnClickListener(this);
		btn_newbie.setOnClickListener(this);
		btn_in.setSelected(true);
		loadData("2");
	}
	private void loadData(String type){
		// The dialog is stored in a field so either listener can dismiss it once the request ends.
		mDialog = CustomProgress.show(mContext, getString(R.string.loading), false, null);
		ApiRequstAction.getTaskRanking(TAG, mContext, type,reqSuccessListener(type), reqErrorListener());
	}
	public Response.Listener<JSONObject> reqSuccessListener(final String type) {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				dialogDismiss();
				try {
					int error = response.getInt("error");
					if (error == 0) {//请求成功
						JSONObject data = response.getJSONObject("data");
						List<CountDetail> cache = new ArrayList<CountDetail>();
						// Without a "content" key the cache stays an empty list and the title
						// keeps its previous text.
						if(data.has("content")){
							cache = CountDetail.parseRankList(data.getJSONArray("content"));
							// The server sends the period bounds as numeric strings, which are
							// parsed to long before being formatted into the "start ~ end" title.
							String startTime = DateFormatUtils.getDateFromat(Long.valueOf(data.getString("starttime")));
							String endTime = DateFormatUtils.getDateFromat(Long.valueOf(data.getString("endtime")));
							tv_title.setText(startTime + " ~ " + endTime); 
						}
						if(cache.size() > 0){
							findViewById(R.id.tv_remind).setVisibility(View.GONE);
						}else{
							findViewById(R.id.tv_remind).setVisibility(View.VISIBLE);
						}
						// The type captured when the listener was created decides which cache
						// receives the rows. A late response is therefore stored under the tab
						// that asked for it, even if the other tab is now selected.
						if(type.equals("2")){
							mAllData = cache;
						}else{
							mNewbieData = cache;
						}
						adapter.update(cache);
					}else {
						ResponseErrorHander.handleError(response, mContext, true);
					}
				} catch (JSONException e) {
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
			}
		};
	}
	private void dialogDismiss() {//隐藏对话框
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_in){
			btn_in.setSelected(true);
			btn_newbie.setSelected(false);
			// The hint is hidden first. A cached list is never empty, and a reload sets the hint
			// again in the success listener.
			findViewById(R.id.tv_remind).setVisibility(View.GONE);
			if(mAllData.size() > 0){
				adapter.update(mAllData);
			}else{
				loadData("2");
			}
		}else{
			btn_newbie.setSelected(true);
			btn_in.setSelected(false);
			findViewById(R.id.tv_remind).setVisibility(View.GONE);
			if(mNewbieData.size() > 0){
				adapter.update(mNewbieData);
			}else{
				loadData("1");
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 取消本页面的接口调用
		VolleyRequestUtil.cancelRequest(TAG);
	}
}
