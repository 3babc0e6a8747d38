package com.oblanix.messaging;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import com.oblanix.tasker.AppRun;
import com.oblanix.tasker.R;
import com.oblanix.tasker.ui.activity.SplashScreenActivity;
import com.tencent.android.tpush.XGPushBaseReceiver;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * What the tests of push, IM and analytics share: the user's login through the app's screens,
 * the backend replacement's admin paths (a customer's app, the operators), and push messages as
 * the XG service hands them to the app's receiver.
 */
public final class Session {

    /** The seeded tasker that is approved and trained. */
    public static final String PHONE = "13800000001";

    private Session() {
    }

    /**
     * Splash, then the login screen: phone number, "Get code", "Log in"; returns the main screen,
     * off work. The backend replacement lives as long as the test run, so a tasker that an earlier
     * test left at work comes back at work: the user then taps the main screen's work switch.
     */
    public static Activity logIn(AppRun run) {
        run.launch(SplashScreenActivity.class, new Intent(Intent.ACTION_MAIN));
        Activity login = run.follow(20000);
        ((EditText) login.findViewById(R.id.tv_num)).setText(PHONE);
        login.findViewById(R.id.btn_send_identifying_code).performClick();
        EditText code = (EditText) login.findViewById(R.id.tv_identifying_code);
        run.idleUntil(() -> code.length() > 0, 10000);
        login.findViewById(R.id.btn_login).performClick();
        Activity main = run.follow(10000);
        if (run.app.getOnlineStatus()) {
            main.findViewById(R.id.workstatus_switch).performClick();
            run.idleUntil(() -> !run.app.getOnlineStatus(), 5000);
        }
        return main;
    }

    /** The settings screen, as the user reaches it: the account icon, then the menu's settings. */
    public static Activity settings(AppRun run, Activity main) {
        main.findViewById(R.id.ab_home).performClick();
        Activity account = leave(run, main);
        shadowOf(account).clickMenuItem(R.id.btn_setting);
        return leave(run, account);
    }

    /** Android pauses a screen that the next one covers. */
    public static Activity leave(AppRun run, Activity from) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(from);
        return run.follow(5000);
    }

    /** The next screen the app asked for, not brought up; null if none. */
    public static Intent started(AppRun run) {
        return shadowOf(run.app).getNextStartedActivity();
    }

    /** A message of the given XG type with this custom content (JSON, ' for "), as the XG service sends it. */
    public static void push(AppRun run, int type, String custom) {
        run.app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).setPackage(run.app.getPackageName())
                .putExtra(XGPushBaseReceiver.EXTRA_TYPE, type).putExtra(XGPushBaseReceiver.EXTRA_TITLE, "Tasker")
                .putExtra(XGPushBaseReceiver.EXTRA_CONTENT, "")
                .putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, custom.replace('\'', '"')));
        run.idle(300);
    }

    /** A pass-through message. */
    public static void push(AppRun run, String custom) {
        push(run, XGPushBaseReceiver.TYPE_TEXT_MESSAGE, custom);
    }

    /** Posts to an admin path of the backend replacement; returns the answer's data. */
    public static JSONObject admin(String path, String... keyValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
                    .append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + AppRun.server().port()
                + "/admin/" + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            JSONObject answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            if (answer.getInt("error") != 0) {
                throw new IllegalStateException(answer.toString());
            }
            return answer.getJSONObject("data");
        }
    }

    /** A customer's order from a shop near the device to an address nearby; returns its id. */
    public static String order(String... more) throws Exception {
        String[] base = {"service_price", "12", "start_name", "Shop", "start_phone", "02000000001",
                "start_address", "1 Tianhe Rd", "start_lon", "113.27", "start_lat", "23.13", "end_name", "Ann",
                "end_phone", "13900000001", "end_address", "9 Zhujiang Rd", "end_lon", "113.30", "end_lat", "23.12"};
        String[] all = new String[base.length + more.length];
        System.arraycopy(base, 0, all, 0, base.length);
        System.arraycopy(more, 0, all, base.length, more.length);
        return admin("order", all).getJSONArray("order_ids").getString(0);
    }
}
