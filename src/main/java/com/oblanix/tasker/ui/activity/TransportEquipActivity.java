/*
 * Loads the "tasker_work_equipment" lookup list and lets the user pick one entry, which is stored
 * in KMApplication. initUI binds an empty adapter, shows a progress dialog and requests the
 * lookup. On success each entry becomes a BeanSelect, marked selected when its id equals the
 * stored equipment id at index 0. A tap saves the entry and finishes. When launched with a
 * "fromMain" extra and no "data_statu" preference, it first opens DateOrderTimeActivity,
 * continuing the setup chain that TransportSelectActivity starts.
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

public class TransportEquipActivity extends BaseSubActivity implements AdapterView.OnItemClickListener {

	private static final String TAG = "TransportEquipActivity";
	private InnerListView listView;
	private TvItemAdapter adapter;
	/**
	 * Filled by appending in the success listener and never cleared; onItemClick indexes it by
	 * list position.
	 */
	private List<BeanSelect> data;
	private Context mContext;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_transport_equip);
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
		dialog = CustomProgress.show(TransportEquipActivity.this, getString(R.string.loading), false, null);
		// The same key names both the lookup being requested and the array read back under "data".
		ApiRequstAction.getLookupMore(TAG, mContext, "tasker_work_equipment", reqSuccessListener(), reqErrorListener());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		KMApplication.getInstance().setTransportEquip(data.get(position));
		// hasExtra checks only that "fromMain" is present, not its value; an empty "data_statu"
		// preference means no order-taking time has been set yet.
		if (getIntent().hasExtra("fromMain") && TextUtils.isEmpty(KMApplication.getInstance().getSharedPreferences().getString("data_statu"))) {
			// 未设置可接单时间
			startActivity(new Intent(this, DateOrderTimeActivity.class));
		}
		// Finishes even after starting the schedule screen, so going back from there skips this
		// picker.
		finish();
	}

	public Response.ErrorListener reqErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ToastMessage.show(TransportEquipActivity.this, getString(R.string.erro_network));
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
					// A non-zero error passes the whole response to ResponseErrorHander and adds
					// nothing to the list.
					if (0 == response.getInt("error")) {
						JSONArray ja = response.getJSONObject("data").getJSONArray("tasker_work_equipment");
						BeanSelect beanSelect = null;
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jo = ja.getJSONObject(i);
							// Ids are compared as strings: id 3 becomes "3", and a missing id
							// becomes "-1".
							String id = jo.optInt("id", -1) + "";
							String value = jo.optString("value", "");
							boolean isselect = false;
							// Compared against the stored equipment id, so the previous choice
							// appears pre-selected.
							if (id.equals(KMApplication.getInstance().getTransportEquip()[0])) {
								isselect = true;
							}
							beanSelect = new BeanSelect(id, value, isselect);
							data.add(beanSelect);
						}
						// Called once after the loop so the list redraws a single time.
						adapter.update(data);
						adapter.notifyDataSetChanged();
					} else {
						ResponseErrorHander.handleError(response, TransportEquipActivity.this, true);
					}
				} catch (JSONException e) {
					// A missing "data" object or array, or a non-object entry, ends up here;
					// entries added before the failure stay in the list.
					ToastMessage.show(TransportEquipActivity.this, e.getMessage());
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
		// Cancels any lookup still queued under TAG.
		VolleyRequestUtil.cancelRequest(TAG);
	}
}
