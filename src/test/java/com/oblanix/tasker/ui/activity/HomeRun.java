package com.oblanix.tasker.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.oblanix.tasker.KMMainActivity;
import com.oblanix.tasker.R;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Area F's runs from the app's start: the tasker logs in on the login screen and reaches the home
 * screen; screens are opened by tapping the views the code listens on. The server's other clients
 * (the tasker's other phone, the customer's app) act through form posts.
 */
class HomeRun extends WorkRun {

    HomeRun() throws Exception {
        super();
    }

    /** A shop order the customer's app puts in for grabbing: {order id, receipt code}. */
    static String[] grabOrder() throws Exception {
        JSONObject made = order("mode=1&type=3");
        String id = made.getJSONArray("order_ids").getString(0);
        return new String[] {id, made.getJSONObject("receipt_passwords").getString(id)};
    }

    /** The main screen after the login, its first data loaded. */
    KMMainActivity home() {
        main = logInToMainScreen();
        idle(500);
        return (KMMainActivity) main;
    }

    /** Taps a view that opens a web page; the path under the web domain that the web view loads, which the server serves. */
    String web(Activity from, int id) throws Exception {
        return page(tap(from, id, WebViewActivity.class));
    }

    /** The path under the web domain that a web view screen loads, which the server serves. */
    String page(WebViewActivity page) throws Exception {
        String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals(url, 200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
        return url.substring(app.getWebDomain().length());
    }
}
