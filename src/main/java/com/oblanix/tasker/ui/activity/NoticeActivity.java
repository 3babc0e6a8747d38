package com.oblanix.tasker.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.tasker.KMApplication;
import com.oblanix.tasker.R;
import com.oblanix.tasker.common.ResponseErrorHander;
import com.oblanix.tasker.common.ToastMessage;
import com.oblanix.tasker.network.ApiRequstAction;
import com.oblanix.tasker.network.Entity.Notice;
import com.oblanix.tasker.network.VolleyRequestUtil;
import com.oblanix.tasker.network.WebViewRequest;
import com.oblanix.tasker.ui.adapter.NoticeAdapter;
import com.oblanix.tasker.ui.base.BaseSubActivity;
import com.oblanix.tasker.ui.dialog.CustomProgress;
import com.oblanix.tasker.ui.view.NoticeIcon;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists notices fetched once on create; tapping a row opens that notice's detail page in a web
 * view.
 */
public class NoticeActivity extends BaseSubActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = "NoticeActivity";


    private Context mContext;
    private ListView mlist;
    private List<Notice> mData;
    private NoticeAdapter mAdapter;
    private Dialog mDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置布局内容
        setContentView(R.layout.activity_notice);
        mContext = this;
        initUI();
    }

    private void initUI() {
        mData = new ArrayList<>();
        mAdapter = new NoticeAdapter(this);
        // ListView
        mlist = (ListView) findViewById(R.id.mlist);
        mlist.setAdapter(mAdapter);
        // The adapter starts with an empty list, so no rows show until the response arrives.
        mAdapter.update(mData);
        mlist.setOnItemClickListener(this);
        // Shown before the request goes out; both listeners call dialogDismiss, so it closes on
        // success and on failure alike.
        mDialog = CustomProgress.show(this, getString(R.string.loading), false, null);

        // Tagged with TAG so onDestroy can cancel it by the same tag.
        ApiRequstAction.getNoticeList(TAG, mContext,reqSuccessListener(), reqErrorListener());
    }

    public Response.Listener<JSONObject> reqSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dialogDismiss();
                if (mContext != null){
                    try {
                        if (response.getInt("error") == 0) {
                            // mData is replaced, not appended to; onItemClick looks rows up by
                            // position in mData, so it must stay the list last given to the
                            // adapter.
                            mData = Notice.parse(response.getJSONArray("data"));
                            mAdapter.update(mData);

                            JSONObject objPageinfo = response.getJSONObject("pageinfo");
                            int totalNum = objPageinfo.getInt("total");
                            // Any successful load resets the stored unread notice count to 0 and
                            // hides the home badge, which keeps the pushed total as seen.
                            KMApplication.getInstance().getSharedPreferences().setInt("notice_num_unread",0);
                            sendBroadcast(new Intent(NoticeIcon.NOTICE_ICON_INVISIBLE));
                        } else {
                            ResponseErrorHander.handleError(response, mContext, true);
                        }
                    } catch (JSONException e) {
                        ToastMessage.show(mContext, e.getMessage());
                        e.printStackTrace();
                    }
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

    /**
     * mDialog is cleared after dismissing, so later calls do nothing.
     */
    private void dialogDismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        gotoWeb(mData.get(position).getUrl(), getString(R.string.title_notice_detail));
    }

    private void gotoWeb(String id, String title){
        KMApplication application = KMApplication.getInstance();
        // The notice id is appended straight onto the web domain with no separator added.
        String url = application.getWebDomain() + id;
        WebViewRequest.gotoWebView(this, url, application.getToken(), title);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any request still pending under TAG so its listeners do not run after the
        // activity is gone.
        VolleyRequestUtil.cancelRequest(TAG);
    }
}
