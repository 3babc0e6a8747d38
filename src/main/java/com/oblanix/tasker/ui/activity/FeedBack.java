/*
 * Lets the user report an abnormality for the order in the "orderId" extra. On start it requests
 * the order's abnormality types and shows them with the first one preselected. One row stays
 * selected, tracked by curposition. Submit sends the selected type's id, plus the adapter's text
 * when that type takes input. A progress dialog covers each request and every listener dismisses
 * it. A successful submit finishes the activity.
 */
package com.oblanix.tasker.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.tasker.KMApplication;
import com.oblanix.tasker.R;
import com.oblanix.tasker.common.ResponseErrorHander;
import com.oblanix.tasker.common.ToastMessage;
import com.oblanix.tasker.network.ApiRequstAction;
import com.oblanix.tasker.network.Entity.ErroType;
import com.oblanix.tasker.network.VolleyRequestUtil;
import com.oblanix.tasker.ui.adapter.ErroTypeAdapter;
import com.oblanix.tasker.ui.base.BaseSubActivity;
import com.oblanix.tasker.ui.dialog.CustomProgress;
import com.oblanix.tasker.ui.view.InnerListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedBack extends BaseSubActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = "FeedBack";

    private Dialog dialog;

    private Context mContext;

    private List<ErroType> erroData;

    private KMApplication app;

    private ErroTypeAdapter adapter;

    private InnerListView erro_list;

    /**
     * Index of the selected row; it starts at 0 to match the first row that reqSuccessListener
     * preselects.
     */
    int curposition = 0;

    private String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        orderId = getIntent().getStringExtra("orderId");
        mContext = this;
        initUI();
    }

    private void initUI() {
        dialog = CustomProgress.show(this, getString(R.string.loading), false, null);
        app = (KMApplication) getApplicationContext();
        // Sent before the list exists; the success listener later replaces erroData and refreshes
        // the adapter.
        ApiRequstAction.OrderAbnormalItem(TAG, mContext, orderId,
                KMApplication.getInstance().getToken(),
                reqSuccessListener(), reqErrorListener());
        // Stays empty until the response arrives, so a submit before then only shows a toast.
        erroData = new ArrayList<ErroType>();

        adapter = new ErroTypeAdapter(this);
        adapter.setLayoutInflater(getLayoutInflater());
        adapter.update(erroData);
        adapter.notifyDataSetChanged();

        erro_list = (InnerListView) findViewById(R.id.erro_list);
        erro_list.setVisibility(View.VISIBLE);
        erro_list.setAdapter(adapter);
        erro_list.setFocusable(true);
        erro_list.setFocusableInTouchMode(true);
        erro_list.setOnItemClickListener(this);
        findViewById(R.id.fb_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fb_submit:
                if (erroData.size() > 0) {
                    dialog = CustomProgress.show(this, getString(R.string.loading), false,
                            null);
                    // Types flagged for text input send what the user typed from the adapter;
                    // other types send an empty string.
                    if (erroData.get(curposition).getIs_inputtext()) {
                        ApiRequstAction.OrderAbnormal(TAG, mContext, orderId,
                                erroData.get(curposition).getErroId(),
                                adapter.getText(), KMApplication.getInstance().getToken(),
                                reqApplySuccessListener(), reqErrorListener());
                    } else {
                        ApiRequstAction.OrderAbnormal(TAG, mContext, orderId,
                                erroData.get(curposition).getErroId(),
                                "", KMApplication.getInstance().getToken(),
                                reqApplySuccessListener(), reqErrorListener());
                    }
                } else {
                    ToastMessage.show(this, getString(R.string.abnormal_declaration));
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        // Tapping the selected row again does nothing. Otherwise the new row is marked and the old
        // one cleared, so only one row is flagged.
        if (position != curposition) {
            erroData.get(position).setIsSelect(true);
            erroData.get(curposition).setIsSelect(false);
            adapter.update(erroData);
            adapter.notifyDataSetChanged();
            curposition = position;
        }
    }

    public Response.Listener<JSONObject> reqSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dismissDialog();
                try {
                    int error = response.getInt("error");
                    // Any nonzero error code is passed to ResponseErrorHander and the list is left
                    // as it was.
                    if (error != 0) {
                        ResponseErrorHander.handleError(response, FeedBack.this, true);
                    } else {
                        erroData = new ArrayList<ErroType>();
                        JSONArray data = response.getJSONArray("data");
                        if (data.length() > 0) {
                            for (int i = 0; i < data.length(); i++) {
                                ErroType bean = ErroType.parse(data.getJSONObject(i));
                                // Preselects the first type to match curposition's initial 0.
                                if (i == 0)
                                    bean.setIsSelect(true);
                                erroData.add(bean);
                            }
                        }

                        adapter.update(erroData);
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };
    }

    public Response.ErrorListener reqErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Shared by the list request and the submit request, so any network failure closes
                // the dialog and shows one toast.
                dismissDialog();
                ToastMessage.show(FeedBack.this, getString(R.string.erro_network));
            }
        };
    }

    public Response.Listener<JSONObject> reqApplySuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dismissDialog();
                try {
                    int error = response.getInt("error");
                    if (error != 0) {
                        ResponseErrorHander.handleError(response, FeedBack.this, true);
                    } else {
                        // Even on success the response still goes to ResponseErrorHander before
                        // the activity finishes.
                        ResponseErrorHander.handleError(response, FeedBack.this, true);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private void dismissDialog() {
        // dialog may already be dismissed or unset, as onDestroy calls this after the listeners
        // may have run.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests tagged TAG so their listeners are not delivered after the activity is
        // gone, and closes the progress no answer will now close.
        VolleyRequestUtil.cancelRequest(TAG);
        dismissDialog();
    }
}
