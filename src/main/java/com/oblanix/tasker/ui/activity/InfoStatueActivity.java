/*
 * Shows the review status of a registration as a row of step panels and one bottom button, both
 * chosen by the status code in tag. The code first comes from the launching intent and is later
 * replaced by the server's mon_status. It is refreshed on every resume after the first one, and by
 * the button while the status is 0 or 2. Each refresh response redraws the screen through initUI.
 * For other statuses the button leaves this screen for training, resubmission or registration.
 * Every request carries TAG, so onDestroy can cancel the ones still pending.
 */
package com.oblanix.tasker.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.tasker.KMApplication;
import com.oblanix.tasker.R;
import com.oblanix.tasker.common.ResponseErrorHander;
import com.oblanix.tasker.common.ToastMessage;
import com.oblanix.tasker.network.ApiRequstAction;
import com.oblanix.tasker.network.VolleyRequestUtil;
import com.oblanix.tasker.network.WebViewRequest;
import com.oblanix.tasker.ui.base.BaseSubActivity;
import com.oblanix.tasker.ui.dialog.CustomProgress;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoStatueActivity extends BaseSubActivity implements View.OnClickListener{
    private static final String TAG = "InfoStatueActivity";


    /**
     * Token from the launching intent, sent with every status request and passed on to the web
     * view and the approval screen.
     */
    private String              token;
    /**
     * Status code that drives both initUI and onClick. Only 0, 1, 2, 3 and 9 have a layout or
     * button action.
     */
    private int                 tag;
    private Context             mContext;
    private Intent              intent;
    private KMApplication       app;
    private Button              btn_bottom;
    private TextView            tv_tip,tv_fail_reason;
    private Dialog              dialog;
    /**
     * Set true at the end of onCreate and cleared by every onResume, so only the first resume
     * skips the request.
     */
    private boolean             mIsFirst = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_infostatue);
        app = (KMApplication) getApplicationContext();

        token   = getIntent().getStringExtra("token");
        // With no "tag" extra the code is 0, which renders the in-progress layout.
        tag     = getIntent().getIntExtra("tag", 0);

        btn_bottom = (Button) findViewById(R.id.btn_bottom);
        btn_bottom.setOnClickListener(this);
        tv_tip              =  (TextView) findViewById(R.id.tv_tip);

        initUI();
        mIsFirst = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume follows onCreate, which already rendered the status from the intent
        if (! mIsFirst) {
            ApiRequstAction.infoStatue(TAG, mContext, token, reqSuccessListener(), reqErrorListener());
        }
        mIsFirst = false;
    }

    /**
     * Hides all seven panels before showing the set for the current tag, so a redraw after a
     * refresh never leaves panels from an earlier status visible. An unknown code leaves every
     * panel hidden, shows no toast and keeps the old button text.
     */
    private void initUI(){
        findViewById(R.id.l_one_gray).setVisibility(View.GONE);
        findViewById(R.id.l_two_gray).setVisibility(View.GONE);
        findViewById(R.id.l_one).setVisibility(View.GONE);
        findViewById(R.id.l_two).setVisibility(View.GONE);
        findViewById(R.id.l_three).setVisibility(View.GONE);
        findViewById(R.id.l_three_gray).setVisibility(View.GONE);
        findViewById(R.id.l_three_training).setVisibility(View.GONE);
        switch (tag){
            case 0:
            case 2:
                ToastMessage.show(this, getString(R.string.ex_ing));
                btn_bottom.setText(getString(R.string.ex_ing_btn));
                findViewById(R.id.l_one).setVisibility(View.VISIBLE);
                findViewById(R.id.l_two_gray).setVisibility(View.VISIBLE);
                findViewById(R.id.l_three_training).setVisibility(View.VISIBLE);
                break;
            case 1:
                ToastMessage.show(this, getString(R.string.ex_pass));
                btn_bottom.setText(getString(R.string.ex_pass_btn));
                findViewById(R.id.l_one).setVisibility(View.VISIBLE);
                findViewById(R.id.l_two).setVisibility(View.VISIBLE);
                findViewById(R.id.l_three).setVisibility(View.VISIBLE);
                break;
            case 3:
                ToastMessage.show(this, getString(R.string.ex_msg_fail));
                btn_bottom.setText(getString(R.string.ex_msg_fail_btn));
                tv_fail_reason = ((TextView)findViewById(R.id.tv_fail_reason));
                findViewById(R.id.l_one).setVisibility(View.VISIBLE);
                findViewById(R.id.l_three_gray).setVisibility(View.VISIBLE);
                break;
            case 9:
                ToastMessage.show(this, getString(R.string.ex_fail));
                btn_bottom.setText(getString(R.string.ex_fail_btn));
                tv_fail_reason = ((TextView)findViewById(R.id.tv_fail_reason));
                tv_fail_reason.setText(getString(R.string.review_does_not_pass));
                findViewById(R.id.l_one).setVisibility(View.VISIBLE);
                findViewById(R.id.l_three_gray).setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a new listener for each request. It dismisses any progress dialog before parsing, so
     * the dialog closes even if parsing fails.
     */
    public Response.Listener<JSONObject> reqSuccessListener() {
        return new Response.Listener<JSONObject>(){
            @Override
            public void onResponse(final JSONObject response) {
                dialogDismiss();
                try {
                    int error = response.getInt("error");
                    // On a nonzero error the handler takes over, and tag and the panels keep their
                    // previous state.
                    if (error != 0) {
                        ResponseErrorHander.handleError(response, InfoStatueActivity.this, true);
                    } else {
                        JSONObject orderObject = response.getJSONObject("data");
                        tag = orderObject.getInt("mon_status");
                        // A missing key gives 0xff, so only an explicit 0 closes the screen. For
                        // example, mon_status 1 with show_trainning 0 finishes without redrawing,
                        // while mon_status 1 with no such key redraws the passed layout.
                        int show_trainning = orderObject.optInt("show_trainning", 0xff);
                        if (tag == 1 && show_trainning == 0) {
                            finish();
                            return ;
                        }
                        // Tips text is replaced only when the server sends a non-empty value;
                        // otherwise the current text stays.
                        if (! TextUtils.isEmpty(orderObject.optString("tips",""))) {
                            tv_tip.setText(orderObject.getString("tips"));
                        }
                        initUI();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

    }

    /**
     * A network failure closes the dialog and shows a toast; tag is not changed, so the button
     * keeps its action.
     */
    public Response.ErrorListener reqErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialogDismiss();
                ToastMessage.show(InfoStatueActivity.this, getString(R.string.erro_network));
            }
        };
    }

    /**
     * dialog stays null until the button starts a status request, hence the null check.
     */
    private void  dialogDismiss(){
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_bottom:
                // Acts on the current tag, which a server refresh may already have changed. Codes
                // 0 and 2 re-query behind a progress dialog that cannot be cancelled. Code 1 opens
                // the training page, 3 reopens the approval form, and 9 sends the user to
                // registration. Any other code does nothing.
                switch (tag){
                    case 0:
                        dialog = CustomProgress.show(this, getString(R.string.loading), false, null);
                        ApiRequstAction.infoStatue(TAG, mContext, token, reqSuccessListener(), reqErrorListener());
                        break;
                    case 1:
                        gotoWeb("trainingList/new",getString(R.string.online_trainning));
                        break;
                    case 2:
                        dialog = CustomProgress.show(this, getString(R.string.loading), false, null);
                        ApiRequstAction.infoStatue(TAG, mContext, token, reqSuccessListener(), reqErrorListener());
                        break;
                    case 3:
                        intent = new Intent(this, InfoApproveActivity.class);
                        intent.putExtra("token", token);
                        // The approval screen receives the token and a resubmission flag; this
                        // screen then finishes so it is no longer on the back stack.
                        intent.putExtra("resub", "true");
                        startActivity(intent);
                        finish();
                        break;
                    case 9:
                        intent = new Intent(this, RegisterActivity.class);
                        startActivity(intent);
                        finish();
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the address by appending the relative path to the application's web domain, and
     * forwards the token to the web view.
     */
    private void gotoWeb(String url,String title){
        KMApplication app = KMApplication.getInstance();
        String web_domain = app.getWebDomain();
        WebViewRequest.gotoWebView(this, web_domain + url, token, title);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passes TAG to the request utility so any request from this screen that is still pending
        // is cancelled and cannot redraw a destroyed activity.
        VolleyRequestUtil.cancelRequest(TAG);
    }

}
