/*
 * Shows a warning dialog with the message from the "err_msg" extra, and confirming it logs the
 * user out through the application object.
 */
package com.oblanix.tasker.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.oblanix.tasker.KMApplication;
import com.oblanix.tasker.R;
import com.oblanix.tasker.ui.dialog.KMDialog;
import com.oblanix.tasker.ui.interf.AlertDialogCallback;

public class MutiLoginDialogActivity extends Activity{
    private Context mContext;
    private KMApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        String err_msg = getIntent().getStringExtra("err_msg");
        // Only a confirm label is passed, along with a null fourth argument. The activity sets no
        // content view of its own; the dialog is its only UI.
        KMDialog.normalDialog_2(this, getString(R.string.caveat), err_msg, null, getString(
                R.string.confirm), new AlertDialogCallback<String>() {

            @Override
            public void alertDialogCallback(String result) {
                ((KMApplication)(mContext.getApplicationContext())).logout(true);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
