package com.oblanix.tasker.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.oblanix.tasker.KMMainActivity;
import com.oblanix.tasker.R;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Area F's runs from the app's start: the tasker logs in on the login screen and reaches the home
 * screen; screens are opened by tapping the views the code listens on. The server's other clients
 * (the tasker's other phone, the customer's app) act through form posts.
 */
class HomeRun extends WorkRun {
    static final String PHONE = "13800000001";

    HomeRun() throws Exception {
        super();
    }

    /** A shop order the customer's app puts in for grabbing: {order id, receipt code}. */
    static String[] order() throws Exception {
        JSONObject made = admin("mode=1&type=3&service_price=12&end_name=Lin&end_phone=139&end_address=Rd+2"
                + "&end_lon=113.25&end_lat=23.12").getJSONObject("data");
        String id = made.getJSONArray("order_ids").getString(0);
        return new String[] {id, made.getJSONObject("receipt_passwords").getString(id)};
    }

    /** Splash, login with the code the server sends, home. */
    KMMainActivity home() {
        launch(SplashScreenActivity.class, new Intent(Intent.ACTION_MAIN));
        LoginActivity login = next(LoginActivity.class);
        ((EditText) login.findViewById(R.id.tv_num)).setText(PHONE);
        login.findViewById(R.id.btn_send_identifying_code).performClick();
        EditText code = login.findViewById(R.id.tv_identifying_code);
        idleUntil(() -> code.length() > 0, 5000);
        login.findViewById(R.id.btn_login).performClick();
        main = next(KMMainActivity.class);
        idle(500);
        return (KMMainActivity) main;
    }

    /** Brings up the next screen of class cls that the app starts, passing over the others. */
    <T extends Activity> T next(Class<T> cls) {
        Intent[] hit = new Intent[1];
        idleUntil(() -> {
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                    hit[0] = i;
                    return true;
                }
            }
            return false;
        }, 10000);
        assertNotNull(cls.getSimpleName() + " did not open", hit[0]);
        return launch(cls, hit[0]);
    }

    /** Taps the view id on a screen and brings up the screen of class cls that it opens. */
    <T extends Activity> T tap(Activity from, int id, Class<T> cls) {
        from.findViewById(id).performClick();
        return next(cls);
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

    /** The tasker logs in on another phone: the server issues a new token and drops the app's. */
    static String loginElsewhere() throws Exception {
        String vcode = post("api/Vcode/login", "phone=" + PHONE).getJSONObject("data").getString("vcode");
        return post("api/Tasker/login", "phone=" + PHONE + "&vcode=" + vcode).getJSONObject("data").getString("token");
    }

    /** A form post to the server: path is api/... or admin/... */
    static JSONObject post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server().port() + "/" + path)
                .openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
