/*
 * Runs a two-step appeal for an order: a protocol dialog whose agreement button opens a text-input
 * dialog, and that dialog's submit button sends the text to ApiRequstAction.orderExpireAppeal. The
 * request also carries the order id, the merge flag and the application's current token. The
 * constructor only stores state, and show() starts the flow. When a response arrives, the input
 * dialog is dismissed and the optional DialogCallback gets ok() if the JSON error field is 0, or
 * cancel() otherwise. A network error only re-enables the submit button and shows a toast.
 */
package com.oblanix.tasker.ui.dialog;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.tasker.KMApplication;
import com.oblanix.tasker.R;
import com.oblanix.tasker.common.KMLog;
import com.oblanix.tasker.common.ToastMessage;
import com.oblanix.tasker.network.ApiRequstAction;
import com.oblanix.tasker.ui.interf.DialogCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class AppealCommit {
    private static final String TAG = "AppealCommit";
    private Context mContext;
    private String mOrderId;
    private String mToken;
    private webViewDialog mAppealDialog;
    private AppealInputDialog mAppealInputDialog;
    private boolean mIsMergeOrder;
    /**
     * Optional listener for the server outcome. It is read only inside the response handler, so it
     * can be set any time before the request completes.
     */
    private DialogCallback mCallback;

    public AppealCommit(Context context, String orderId, String token, boolean isMergeOrder) {
        mContext = context;
        mOrderId = orderId;
        mToken = token;
        mIsMergeOrder = isMergeOrder;
    }

    public void setCallback(DialogCallback callback) {
        mCallback = callback;
    }

    public AppealCommit show() {
        displayAppealProtcol(mContext);
        return null;
    }

    /**
     * The ok branch dismisses the protocol dialog before building the input dialog, so the two are
     * never shown together. The cancel branch only dismisses it, which ends the flow.
     */
    public void displayAppealProtcol(Context c) {
        this.mAppealDialog = new webViewDialog(c, c.getString(R.string.protocol_appeal_title), c.getString(R.string.disagreement), c.getString(R.string.agreement), new DialogCallback() {
            @Override
            public void ok(String... newPriceStr) {
                mAppealDialog.dissmiss();
                displayAppealInputDialog(mContext);
            }

            @Override
            public void cancel(String... newPriceStr) {
                mAppealDialog.dissmiss();
            }
        });
    }

    public void displayAppealInputDialog(final Context context) {
        mAppealInputDialog = new AppealInputDialog(mContext, context.getString(R.string.protocol_appeal_title), context.getString(R.string.cancel), context.getString(R.string.appeal_commit), new DialogCallback() {
            @Override
            public void ok(String... inputStr) {
                // Only the first argument is read. AppealInputDialog's ok button passes the
                // EditText contents as that single value.
                String text = inputStr[0];
                // Empty text is rejected before any request is made: an empty field shows the
                // add_appeal_context toast and the input dialog stays open.
                if (text != null && text.length() != 0) {
                    // Making the submit button unclickable blocks a second request while this one
                    // is pending. Only the error listener turns it back on, because a response
                    // dismisses the dialog.
                    mAppealInputDialog.setPositiveButtonClickAble(false);
                    final KMApplication application = KMApplication.getInstance();
                    ApiRequstAction.orderExpireAppeal(TAG, mContext, mOrderId, text, application.getToken(), mIsMergeOrder, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            try {
                                if (mAppealInputDialog != null) {
                                    mAppealInputDialog.dissmiss();
                                }
                                // A missing error or err_msg key throws JSONException, which is
                                // only logged. In that case neither a toast nor the callback
                                // happens, although the dialog was already dismissed.
                                if (jsonObject.getInt("error") == 0) {
                                    ToastMessage.show(mContext, mContext.getString(R.string.submit_success), 0);
                                    if (mCallback != null) {
                                        mCallback.ok();
                                    }
                                } else {
                                    ToastMessage.show(mContext, jsonObject.getString("err_msg"), 0);
                                    if (mCallback != null) {
                                        mCallback.cancel();
                                    }
                                }
                            } catch (JSONException e) {
                                KMLog.d(e.toString());
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            mAppealInputDialog.setPositiveButtonClickAble(true);
                            ToastMessage.show(mContext, application.getString(R.string.erro_network), 0);
                        }
                    });
                } else {
                    ToastMessage.show(mContext, mContext.getString(R.string.add_appeal_context), 0);
                }
            }

            @Override
            public void cancel(String... newPriceStr) {
                mAppealInputDialog.dissmiss();
            }
        });
    }
}
