package com.oblanix.tasker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.oblanix.tasker.ui.activity.LoginActivity;
import com.oblanix.tasker.ui.activity.SplashScreenActivity;
import com.oblanix.tasker.ui.dialog.KMDialog;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Steps the start-screen tests share: what a user does on the first screens, and the operators' admin posts. */
class StartSteps {

    static Intent launcher(AppRun run) {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(run.app, SplashScreenActivity.class.getName());
    }

    /** The user taps the app's icon. */
    static void launchApp(AppRun run) {
        KMDialog.mNomarlalertDialog = null; // a new process shares no dialog of an earlier test
        run.launch(SplashScreenActivity.class, launcher(run));
    }

    /** From the launcher to the login screen. */
    static LoginActivity start(AppRun run) {
        launchApp(run);
        Activity next = run.follow(20000);
        assertTrue("the splash screen opened " + next, next instanceof LoginActivity);
        return (LoginActivity) next;
    }

    /** Types the phone, asks for a code (the server's code fills in), logs in; the screen it opens. */
    static Activity logIn(AppRun run, Activity login, String phone) {
        ((EditText) login.findViewById(R.id.tv_num)).setText(phone);
        EditText code = login.findViewById(R.id.tv_identifying_code);
        code.setText("");
        if (!login.findViewById(R.id.btn_send_identifying_code).isEnabled()) {
            // the last code's countdown runs out first
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        }
        login.findViewById(R.id.btn_send_identifying_code).performClick();
        assertTrue("no code came", run.idleUntil(() -> code.length() > 0, 10000));
        login.findViewById(R.id.btn_login).performClick();
        return run.follow(10000);
    }

    /** The screens the app has asked to open since the last look, latest first. */
    static List<String> opened(AppRun run) {
        List<String> names = new ArrayList<>();
        for (Intent i; (i = shadowOf(run.app).getNextStartedActivity()) != null; ) {
            names.add(i.getComponent() == null ? i.getAction() : i.getComponent().getShortClassName());
        }
        return names;
    }

    /** Clicks a button of the dialog on top. */
    static void answer(AppRun run, int which) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue("no dialog is showing", dialog != null && dialog.isShowing());
        dialog.getButton(which).performClick();
        run.idle(300);
    }

    /** A form post to the server (paths /admin/... for the operators, /api/... as another app); its data. */
    static JSONObject post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + AppRun.server().port() + path)
                .openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        JSONObject answer = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        assertTrue(path + ": " + answer, answer.getInt("error") == 0);
        return answer.optJSONObject("data");
    }

    /** A tasker who registered on another phone: status 9 until the details are in. */
    static void registered(String phone) throws Exception {
        String code = post("/api/Vcode/register", "phone=" + phone).getString("vcode");
        post("/api/Tasker/register", "phone=" + phone + "&vcode=" + code);
    }
}
