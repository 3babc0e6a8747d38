package com.oblanix.tasker.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.EditText;

import com.oblanix.tasker.AppRun;
import com.oblanix.tasker.R;
import com.oblanix.tasker.receiver.AlarmServiceBroadcastReciever;
import com.tencent.android.tpush.XGPushBaseReceiver;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Area E's runs from the app's start: log in as 13800000001, go online through the home switch and
 * its setup screens, put orders in and act as the customer through the server's admin path, and
 * let the order poll (the AlarmService tick) bring an order in to accept.
 */
class WorkRun extends AppRun {
    static final String START = "&start_name=Shop&start_phone=020111&start_address=Tianhe+Rd+1&start_lon=113.27"
            + "&start_lat=23.13&user_name=Lin&user_phone=13900000009";
    Activity main;
    /** The server's answer to the last order put in: order_ids, order_group_id, receipt_passwords. */
    JSONObject order;
    private final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    WorkRun() throws Exception {
        super();
    }

    /** Splash, login with the code the server sends, home; online when the server says so or by the switch. */
    WorkRun online() throws Exception {
        launch(SplashScreenActivity.class, new Intent(Intent.ACTION_MAIN));
        Activity login = follow(20000);
        ((EditText) login.findViewById(R.id.tv_num)).setText("13800000001");
        login.findViewById(R.id.btn_send_identifying_code).performClick();
        EditText code = login.findViewById(R.id.tv_identifying_code);
        idleUntil(() -> code.length() > 0, 5000);
        login.findViewById(R.id.btn_login).performClick();
        main = open(10000);
        if (!app.getOnlineStatus()) {
            main.findViewById(R.id.workstatus_switch).performClick();
            for (Activity a; (a = open(3000)) != null; ) {
                if (a instanceof DateOrderTimeActivity) {
                    a.findViewById(R.id.submit).performClick();
                    idleUntil(a::isFinishing, 5000);
                } else {
                    AdapterView<?> list = a.findViewById(R.id.l_list);
                    idleUntil(() -> list.getCount() > 0, 5000);
                    list.performItemClick(list.getChildAt(0), 0, 0);
                }
            }
            resume(main);
            idleUntil(app::getOnlineStatus, 5000);
        }
        return this;
    }

    /** The next screen the app starts, brought up as Android would (null if none came). */
    @SuppressWarnings("unchecked")
    <T extends Activity> T open(long millis) throws Exception {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, millis);
        if (next[0] == null) {
            return null;
        }
        ActivityController<?> c = Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(next[0].getComponent().getClassName()), next[0]).setup();
        controllers.put(c.get(), c);
        return (T) c.get();
    }

    /** A finished screen goes away and the screen under it resumes. */
    void close(Activity child, Activity parent) {
        controllers.get(child).pause().stop().destroy();
        resume(parent);
    }

    /** The same, for a screen started for a result: the result reaches the screen under it first. */
    void back(Activity child, Activity parent) {
        controllers.get(child).pause().stop().destroy();
        controllers.get(parent).pause();
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        controllers.get(parent).resume();
    }

    /** The screen goes to the background and comes back. */
    void resume(Activity screen) {
        controllers.get(screen).pause().resume();
    }

    /**
     * Android hands a receiver that a screen registered the screen itself as context, where
     * Robolectric hands it the sender's; so the broadcasts with this action sent so far reach that
     * screen's receivers once more, as Android delivers them.
     */
    void deliver(Activity screen, String action) {
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            for (ShadowApplication.Wrapper r : shadowOf(app).getRegisteredReceivers()) {
                if (action.equals(sent.getAction()) && r.context == screen.getBaseContext() && r.intentFilter.hasAction(action)) {
                    r.broadcastReceiver.onReceive(screen, sent);
                }
            }
        }
        shadowOf(app).clearBroadcastIntents();
    }

    /** Adds a picture in RequestPrice's first photo slot, taken from the gallery. */
    void addPhoto(Activity requestPrice) throws Exception {
        requestPrice.findViewById(R.id.add_image_1).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        pickPicture(requestPrice, R.id.add_image_1);
    }

    /** Answers the screen's picture pick as the gallery app does, then waits for the upload to show it in the slot. */
    void pickPicture(Activity screen, int slot) throws Exception {
        File png = new File(app.getCacheDir(), "goods" + System.nanoTime() + ".png");
        try (OutputStream out = new FileOutputStream(png)) {
            Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            picture.eraseColor(0xFF3366CC);
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        idleUntil(() -> ((ImageView) screen.findViewById(slot)).getDrawable() != null, 10000);
    }

    /** The order poll's tick, as AlarmService sends it every 30 s while online. */
    void poll() {
        app.sendBroadcast(new Intent(app, AlarmServiceBroadcastReciever.class));
    }

    /**
     * Puts an order in (with drops=N a merged group), lets the order poll offer it, and takes it in
     * the order window: the working order, or the merged order's detail.
     */
    <T extends Activity> T take(String fields) throws Exception {
        order = admin(fields).getJSONObject("data");
        poll();
        Activity offer = open(10000);
        offer.findViewById(R.id.accept_order).performClick();
        return open(10000);
    }

    /** Taps the working order's main button and waits for the server's answer. */
    void next(Activity working) {
        working.findViewById(R.id.btn_next).performClick();
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000);
    }

    /** The photo step's input: RequestPrice, opened from the order, takes a picture and the goods' price. */
    void photoAndPrice(Activity working, String price) throws Exception {
        working.findViewById(R.id.lay_add_image).performClick();
        Activity screen = open(2000);
        addPhoto(screen);
        ((EditText) screen.findViewById(R.id.total_price_input)).setText(price);
        screen.findViewById(R.id.confirm_price).performClick();
        back(screen, working);
    }

    /** The receipt code the customer of that order has. */
    String code(String orderId) throws Exception {
        return order.getJSONObject("receipt_passwords").getString(orderId);
    }

    /** A message from the push service, with the app's custom content. */
    void push(String custom) {
        app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).setPackage(app.getPackageName())
                .putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, custom));
        idle(300);
    }

    /** A form post to the server's admin path for orders (a customer's app). */
    static JSONObject admin(String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server().port() + "/admin/order")
                .openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write((form + (form.contains("start_name") ? "" : START)).getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
