package com.oblanix.tasker.network;

import android.content.Context;
import android.content.Intent;

import com.oblanix.tasker.ui.activity.WebViewActivity;

/**
 * Opens a web page of the app's web domain (or any URL) in the in-app browser.
 */
public class WebViewRequest {

    public static void gotoWebView(Context context, String url, String token, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("token", token);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }
}
