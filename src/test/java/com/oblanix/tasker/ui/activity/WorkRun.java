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

import org.json.JSONObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Area E's runs from the app's start: log in as the seeded tasker, go online through the home switch
 * and its setup screens, put orders in and act as the customer through the server's admin path, and
 * let the order poll (the AlarmService tick) bring an order in to accept.
 */
class WorkRun extends AppRun {
    Activity main;
    /** The server's answer to the last order put in: order_ids, order_group_id, receipt_passwords. */
    JSONObject order;

    WorkRun() throws Exception {
        super();
    }

    /** The main screen after the login; online when the server says so or by the switch. */
    WorkRun online() throws Exception {
        main = logInToMainScreen();
        if (!app.getOnlineStatus()) {
            main.findViewById(R.id.workstatus_switch).performClick();
            pause(main);
            for (Activity a; (a = follow(3000)) != null; ) {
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

    /** A finished screen goes away and the screen under it comes back. */
    void close(Activity child, Activity parent) {
        controller(child).pause().stop().destroy();
        pause(parent);
        resume(parent);
    }

    /** The same, for a screen started for a result: the result reaches the screen under it first. */
    void back(Activity child, Activity parent) {
        controller(child).pause().stop().destroy();
        pause(parent);
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        resume(parent);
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

    /**
     * Puts an order in (with drops=N a merged group), lets the order poll offer it, and takes it in
     * the order window: the working order, or the merged order's detail.
     */
    <T extends Activity> T take(String fields) throws Exception {
        order = order(fields);
        poll();
        Activity offer = follow(10000);
        offer.findViewById(R.id.accept_order).performClick();
        return follow(10000);
    }

    /** Taps the working order's main button and waits for the server's answer. */
    void next(Activity working) {
        working.findViewById(R.id.btn_next).performClick();
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000);
    }

    /** The photo step's input: RequestPrice, opened from the order, takes a picture and the goods' price. */
    void photoAndPrice(Activity working, String price) throws Exception {
        working.findViewById(R.id.lay_add_image).performClick();
        Activity screen = follow(2000);
        addPhoto(screen);
        ((EditText) screen.findViewById(R.id.total_price_input)).setText(price);
        screen.findViewById(R.id.confirm_price).performClick();
        back(screen, working);
    }

    /** The receipt code the customer of that order has. */
    String code(String orderId) throws Exception {
        return order.getJSONObject("receipt_passwords").getString(orderId);
    }
}
