/*
 * Wraps an AlertDialog that shows a title, an HTML page from a string resource in a WebView and
 * two buttons, and reports button taps to a DialogCallback. The constructor builds and immediately
 * shows the dialog. Taps only call the callback, so closing after ok or cancel is left to the
 * caller through dissmiss, while back or an outside touch cancels it directly.
 */
package com.oblanix.tasker.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.oblanix.tasker.R;
import com.oblanix.tasker.ui.interf.DialogCallback;

public class webViewDialog implements View.OnClickListener {
	AlertDialog mDialog;
	View mInflateView;
	DialogCallback mCallback;

	public webViewDialog(Context context, String title, String leftButtonText,
						 String rightButtonText, DialogCallback callback) {
		mCallback = callback;
		mDialog = new AlertDialog.Builder(context).create();

		mInflateView = LayoutInflater.from(context).inflate(R.layout.dialog_appeal, null);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		TextView tvtitle = (TextView) mInflateView.findViewById(R.id.tip_dlg_title);
		Button btnOk = (Button) mInflateView.findViewById(R.id.tip_dlg_ok);
		Button btnCancel = (Button) mInflateView.findViewById(R.id.tip_dlg_cancel);
		// The left text labels the cancel button and the right text labels the ok button.
		btnCancel.setText(leftButtonText);
		btnOk.setText(rightButtonText);
		tvtitle.setText(title);

		WebView browser = (WebView) mInflateView.findViewById(R.id.appeal_content);
		WebSettings settings = browser.getSettings();
		settings.setJavaScriptEnabled(true); //设定支持javascript

		// The protocol_appeal_content string is rendered as UTF-8 HTML with JavaScript enabled.
		browser.loadData(context.getResources().getString(R.string.protocol_appeal_content), "text/html;charset=UTF-8", null);

		show();

		btnOk.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}

	public void show() {
		mDialog.setCancelable(true);
		mDialog.setCanceledOnTouchOutside(true);
		// The custom view is attached again on each call to show.
		mDialog.setView(mInflateView);
		mDialog.show();
	}

	public void dissmiss() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		// Ids other than the two buttons fall through without effect.
		switch (v.getId()) {
			case R.id.tip_dlg_cancel:
				mCallback.cancel();
				break;
			case R.id.tip_dlg_ok:
				mCallback.ok();
				break;
		}

	}
}
