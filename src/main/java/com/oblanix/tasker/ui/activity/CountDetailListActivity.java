/*
 * Shows the count detail entries the server returns for one category, with a popup menu to switch
 * category and a button that opens the withdrawal web page. The category comes from the launching
 * intent and is reloaded on every onResume, and again whenever the popup reports a choice through
 * popSelectCallBack. Each load shows a progress dialog held in mDialog, which both listeners
 * dismiss. A response with error 0 replaces the adapter contents and toggles the no-data hint,
 * while other codes go to ResponseErrorHander. Requests carry TAG so onDestroy can cancel any
 * still pending.
 */
package com.oblanix.tasker.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.tasker.KMApplication;
import com.oblanix.tasker.R;
import com.oblanix.tasker.common.ResponseErrorHander;
import com.oblanix.tasker.common.ToastMessage;
import com.oblanix.tasker.network.ApiRequstAction;
import com.oblanix.tasker.network.Entity.CountDetail;
import com.oblanix.tasker.network.VolleyRequestUtil;
import com.oblanix.tasker.network.WebViewRequest;
import com.oblanix.tasker.ui.adapter.CountDetailListAdapter;
import com.oblanix.tasker.ui.base.BaseSubActivity;
import com.oblanix.tasker.ui.dialog.CountListMenuPop;
import com.oblanix.tasker.ui.dialog.CustomProgress;
import com.oblanix.tasker.ui.view.InnerListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CountDetailListActivity extends BaseSubActivity implements CountListMenuPop.PopSelectCall {

	private static final String TAG = "CountDetailListActivity";
	private InnerListView mList;
	private CountDetailListAdapter adapter;
	private Context mContext;
	private Dialog mDialog;
	private CountListMenuPop menuPop;
	private TextView tv_title, btn_withdraw;
	String title;
	/**
	 * The "0" default is overwritten in onCreate by the intent extra, which is null when the
	 * launcher did not supply one.
	 */
	String category = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_count_detail_list);
		category = getIntent().getStringExtra("category");
		mContext = this;
		initUI();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading here rather than in onCreate means the list is fetched again each time the
		// activity returns to the foreground, for example after coming back from another screen.
		mDialog = CustomProgress
				.show(mContext, getString(R.string.loading), false, null);
		ApiRequstAction.getMyCountDetailList(TAG, mContext, category,
				KMApplication.getInstance().getToken(), reqSuccessListener(),
				reqErrorListener());
	}

	private void initUI() {
		menuPop = new CountListMenuPop(mContext, this);
		// The l_cover view is shown when the popup opens in onOptionsItemSelected and hidden here
		// on any dismissal, so the two steps must stay paired.
		menuPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				findViewById(R.id.l_cover).setVisibility(View.GONE);
			}
		});
		adapter = new CountDetailListAdapter(this);
		btn_withdraw = (TextView) findViewById(R.id.btn_withdraw);
		btn_withdraw.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoWeb("my/withdrawCash", getString(R.string.with_draw));
			}
		});
		mList = (InnerListView) findViewById(R.id.mlist);
		mList.setAdapter(adapter);
		tv_title = (TextView) findViewById(R.id.tv_title);
		title = getIntent().getStringExtra("title");
		tv_title.setText(title);
	}

	/**
	 * The path is appended to the web domain with no separator added, so "my/withdrawCash" is
	 * joined exactly as given.
	 */
	private void gotoWeb(String url, String title) {
		KMApplication app = KMApplication.getInstance();
		String webDomain = app.getWebDomain();
		WebViewRequest.gotoWebView(this, webDomain + url, app.getToken(), title);
	}

	public Response.Listener<JSONObject> reqSuccessListener() {
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				dialogDismiss();
				try {
					// Error code 0 means success; any other value is handed to ResponseErrorHander
					// with the raw response.
					int error = response.getInt("error");
					if (error == 0) {
						List<CountDetail> cache = CountDetail
								.parseCountDetail(response.getJSONArray("data"));

						// An empty list shows the no-data hint, and the adapter is still updated
						// with it, so rows from an earlier category are cleared.
						if (cache.size() > 0) {
							findViewById(R.id.tv_nodata_remind).setVisibility(
									View.GONE);
						} else {
							findViewById(R.id.tv_nodata_remind).setVisibility(
									View.VISIBLE);
						}
						adapter.update(cache);
					} else {
						ResponseErrorHander.handleError(response, mContext,
								true);
					}
				} catch (JSONException e) {
					// Parse failures only show the exception text; the dialog was already
					// dismissed before parsing began.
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

	private void dialogDismiss() {
		if (mDialog != null && mDialog.isShowing())
			mDialog.dismiss();
	}

	@Override
	public void popSelectCallBack(String category, String title) {
		// The chosen category replaces the stored field, so later onResume reloads keep the user's
		// choice instead of the intent's value.
		this.title = title;
		tv_title.setText(title);
		this.category = category;
		mDialog = CustomProgress
				.show(mContext, getString(R.string.loading), false, null);
		ApiRequstAction.getMyCountDetailList(TAG, mContext, category,
				KMApplication.getInstance().getToken(), reqSuccessListener(),
				reqErrorListener());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		new MenuInflater(this).inflate(R.menu.countdetaillist, menu);
		// Only the first menu item is given room in the action bar.
		menu.getItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.btn_pop) {
			menuPop.MyshowAtLocation(getWindow().getDecorView(), Gravity.BOTTOM,
					0, 0);
			findViewById(R.id.l_cover).setVisibility(View.VISIBLE);
		} else if (item.getItemId() == android.R.id.home) {
			finish();
		}
		// Returns false for every item, including those it has just handled.
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		VolleyRequestUtil.cancelRequest(TAG);
	}
}
