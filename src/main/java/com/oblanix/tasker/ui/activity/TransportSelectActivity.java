/*
 * Loads the "tasker_work_vehicle" lookup list as a single-choice picker and stores the tapped
 * entry in KMApplication. initUI binds an empty adapter, shows a progress dialog and requests the
 * lookup. On success each entry becomes a BeanSelect, marked selected when its id equals the
 * stored vehicle id at index 0. A tap saves the entry and finishes. When launched with a
 * "fromMain" extra and no equipment id stored yet, it first opens TransportEquipActivity, which
 * can go on to open the schedule screen.
 */
package com.oblanix.tasker.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.tasker.KMApplication;
import com.oblanix.tasker.R;
import com.oblanix.tasker.common.ResponseErrorHander;
import com.oblanix.tasker.common.ToastMessage;
import com.oblanix.tasker.network.ApiRequstAction;
import com.oblanix.tasker.network.Entity.BeanSelect;
import com.oblanix.tasker.network.VolleyRequestUtil;
import com.oblanix.tasker.ui.adapter.TvItemAdapter;
import com.oblanix.tasker.ui.base.BaseSubActivity;
import com.oblanix.tasker.ui.dialog.CustomProgress;
import com.oblanix.tasker.ui.view.InnerListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 可接单的交通工具（单选）
 */
public class TransportSelectActivity extends BaseSubActivity implements AdapterView.OnItemClickListener {

	private static final String TAG = "TransportSelectActivity";
	private InnerListView listView;
	private TvItemAdapter adapter;
	/**
	 * Only appended to by the success listener; onItemClick reads the tapped position from it.
	 */
	private List<BeanSelect> data;
	private Context mContext;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_transport_select);
		initUI();
	}

	private void initUI() {
		data = new ArrayList<BeanSelect>();
		adapter = new TvItemAdapter(this);
		listView = (InnerListView) findViewById(R.id.l_list);
		listView.setAdapter(adapter);
		adapter.update(data);
		adapter.notifyDataSetChanged();
		listView.setOnItemClickListener(this);
		dialog = CustomProgress.show(TransportSelectActivity.this, getString(R.string.loading), false, null);
		// The key passed here must match the array name read from "data" in the success listener.
		ApiRequstAction.getLookupMore(TAG, mContext, "tasker_work_vehicle", reqSuccessListener(), reqErrorListener());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		KMApplication.getInstance().setTransport(data.get(position));
		// The equipment step is skipped when an equipment id is already stored, so returning users
		// are not sent through it again.
		if (getIntent().hasExtra("fromMain") && TextUtils.isEmpty(KMApplication.getInstance().getTransportEquip()[0])) {
			Intent intent = new Intent(this, TransportEquipActivity.class);
			// TransportEquipActivity only checks that "fromMain" is present, so the "true" value
			// is never read; the extra lets that screen go on to the schedule step.
			intent.putExtra("fromMain", "true");
			startActivity(intent);
		}

		// Finishes after starting the equipment picker, so going back from it skips this screen.
		finish();
	}

	public Response.ErrorListener reqErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ToastMessage.show(TransportSelectActivity.this, getString(R.string.erro_network));
				// On failure the list stays empty and only the network message is shown.
				dialogDismiss();
			}
		};
	}

	public Response.Listener<JSONObject> reqSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				dialogDismiss();
				try {
					// A non-zero error passes the whole response to ResponseErrorHander, and the
					// list stays empty.
					if (0 == response.getInt("error")) {
						JSONArray ja = response.getJSONObject("data").getJSONArray("tasker_work_vehicle");
						BeanSelect beanSelect = null;
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jo = ja.getJSONObject(i);
							// A missing id becomes "-1"; ids are compared as strings, so 7 becomes
							// "7" before matching.
							String id = jo.optInt("id", -1) + "";
							String value = jo.optString("value", "");
							boolean isselect = false;
							// Matching the stored vehicle id marks the current choice, so the
							// adapter can show it as selected.
							if (id.equals(KMApplication.getInstance().getTransport()[0])) {
								isselect = true;
							}
							beanSelect = new BeanSelect(id, value, isselect);
							data.add(beanSelect);
						}
						adapter.update(data);
						adapter.notifyDataSetChanged();
					} else {
						ResponseErrorHander.handleError(response, TransportSelectActivity.this, true);
					}
				} catch (JSONException e) {
					// Parse failures such as a missing "data" object are shown as a toast; entries
					// already added stay in the list.
					ToastMessage.show(TransportSelectActivity.this, e.getMessage());
					e.printStackTrace();
				}
			}
		};
	}

	private void dialogDismiss() {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the lookup if it is still pending when the screen closes.
		VolleyRequestUtil.cancelRequest(TAG);
	}
}
