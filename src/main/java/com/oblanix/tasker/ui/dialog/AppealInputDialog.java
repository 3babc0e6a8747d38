/*
 * Wraps an AlertDialog that shows an inflated layout with a title, an EditText and two buttons,
 * and forwards button taps to a DialogCallback. The ok button passes the current text; the cancel
 * button passes nothing. The constructor shows the dialog at once. Dismissing it after a tap is
 * left to the callback, which can also block the ok button through setPositiveButtonClickAble.
 */
package com.oblanix.tasker.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.oblanix.tasker.R;
import com.oblanix.tasker.ui.interf.DialogCallback;

public class AppealInputDialog implements View.OnClickListener {
    AlertDialog mDialog;
    View mInflateView;
    DialogCallback mCallback;
    Button mBtnOk;
    Button mBtnCancel;
    EditText mInputText;

    public AppealInputDialog(Context context, String appealTitle, String appealCancelTitle, String appealOkTitle, final DialogCallback callBack) {
        this.mCallback = callBack;
        this.mDialog = new AlertDialog.Builder(context).create();

        LayoutInflater inflater = LayoutInflater.from(context);
        mInflateView = inflater.inflate(R.layout.dialog_appeal_edit, null);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        TextView tvTitle = (TextView) mInflateView.findViewById(R.id.tip_dlg_title);
        mBtnOk = (Button) mInflateView.findViewById(R.id.tip_dlg_ok);
        mBtnCancel = (Button) mInflateView.findViewById(R.id.tip_dlg_cancel);
        tvTitle.setText(appealTitle);
        mBtnCancel.setText(appealCancelTitle);
        mBtnOk.setText(appealOkTitle);
        mInputText = (EditText) mInflateView.findViewById(R.id.inputText);
        show();
        mBtnOk.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
    }

    /**
     * Back presses and outside touches close the dialog without reaching the callback, because
     * only the two button clicks go through onClick.
     */
    public void show() {
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setView(mInflateView);
        mDialog.show();
    }

    public void dissmiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /**
     * Uses setClickable and not setEnabled, so taps are ignored while the button keeps its normal
     * look. It runs after setOnClickListener has made the button clickable, so a false value stays
     * in effect.
     */
    public void setPositiveButtonClickAble(boolean clickAble){
        mBtnOk.setClickable(clickAble);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tip_dlg_cancel:
                mCallback.cancel();
                break;
            case R.id.tip_dlg_ok:
                mCallback.ok(mInputText.getText().toString());
            default:

        }
    }
}
