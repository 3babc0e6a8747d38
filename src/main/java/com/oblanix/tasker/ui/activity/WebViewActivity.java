/*
 * Opens the "url" extra in a BBTWebView. The action-bar title is set only when a "title" extra is
 * given. Page progress drives the view's progress bar. A non-empty "token" is stored as a cookie
 * for the URL before loading. Back steps through page history before leaving the screen, and the
 * WebView is destroyed with the activity.
 */
package com.oblanix.tasker.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.oblanix.tasker.R;
import com.oblanix.tasker.ui.base.BaseSubActivity;
import com.oblanix.tasker.ui.view.BBTWebView;

/**
 * In-app browser. Extras: "url" to open, "title" for the action bar, and "token", the session
 * token that the app's web pages read from the "token" cookie.
 */
public class WebViewActivity extends BaseSubActivity {
    private BBTWebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        String token = intent.getStringExtra("token");
        String title = intent.getStringExtra("title");
        if (title != null) {
            setActionBarTitle(title);
        }
        mWebView = (BBTWebView) findViewById(R.id.webview);
        // Links open in this view rather than in an outside browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mWebView.getProgressbar().setProgress(newProgress);
                // The bar stays visible below 100 and hides once the page reports 100.
                mWebView.getProgressbar().setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        });
        // The cookie is set before loadUrl so that the first request already carries it. A null or
        // empty token sets no cookie.
        if (!TextUtils.isEmpty(token)) {
            CookieManager.getInstance().setCookie(url, "token=" + token);
        }
        mWebView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView's own history, and only an empty history closes the screen.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // destroy runs before super.onDestroy so the WebView is released while the activity still
        // exists.
        mWebView.destroy();
        super.onDestroy();
    }
}
