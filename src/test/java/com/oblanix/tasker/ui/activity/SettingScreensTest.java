/*
 * Checks the settings screen and the screens it opens; each test reaches it through settings(),
 * which also builds the test's HomeRun. Toggles are read back from the app's stored flags, and the
 * update check is driven by a version posted to the test server. The service status screen is
 * checked after chat, the messaging service and GPS are turned off, and again after two of them
 * are turned back on. Logging out is checked on the server by whether the old token is still
 * accepted.
 */
package com.oblanix.tasker.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblanix.messaging.BBTMessagingManager;
import com.oblanix.tasker.AppRun;
import com.oblanix.tasker.R;
import com.oblanix.tasker.aliim.LoginHelper;
import com.oblanix.tasker.ui.dialog.KMDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Settings: sound and vibration, the update check, the web page and the
 * copied WeChat id; the service status and its repair screens; logging out, refused while at work.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingScreensTest {
    /**
     * Set only by settings(), so each test must call it before using run.
     */
    private HomeRun run;

    /** Home, the account icon, then Settings in the account screen's menu. */
    private SettingActivity settings() throws Exception {
        run = new HomeRun();
        return run.settings(run.home());
    }

    @Test
    public void settingsSwitchSoundAndVibrationFindTheUpdateAndOpenTheirPages() throws Exception {
        SettingActivity settings = settings();
        settings.findViewById(R.id.switch_sound).performClick();
        settings.findViewById(R.id.switch_vibrate).performClick();
        // One tap on each switch leaves both sound and vibration off, and the sound switch then
        // shows its off drawable.
        assertFalse(run.app.getIsSound() || run.app.getIsVibrate());
        assertEquals(R.drawable.setting_btn_switch_n, shadowOf(((ImageView) settings.findViewById(R.id.switch_sound))
                .getDrawable()).getCreatedFromResId());

        // The download url points at the test server's own port. The offer shows the posted
        // message, and accepting it starts an activity viewing that apk url.
        String apk = "http://127.0.0.1:" + AppRun.server().port() + "/files/tasker.apk";
        AppRun.postData("/admin/version", "version=9.0.0&message=Faster+maps&download=" + apk);
        settings.findViewById(R.id.bar_check_update).performClick();
        run.idleUntil(() -> KMDialog.mNomarlalertDialog != null, 5000);
        AlertDialog offer = (AlertDialog) KMDialog.mNomarlalertDialog;
        assertEquals("Faster maps", shadowOf(offer).getMessage().toString());
        // The version label starts with Dev, two spaces, then V.
        assertTrue(((TextView) settings.findViewById(R.id.version)).getText().toString().startsWith("Dev  V"));
        run.answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(apk, shadowOf(run.app).getNextStartedActivity().getDataString());

        // The work-city bar opens the workCity page, and the WeChat bar copies courier_service to
        // the clipboard.
        assertEquals("workCity", run.web(settings, R.id.bar_work_city));
        settings.findViewById(R.id.bar_wechat_copy).performClick();
        ClipboardManager clip = (ClipboardManager) run.app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("courier_service", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void serviceStatusShowsWhatIsOffAndItsScreensTurnItOn() throws Exception {
        SettingActivity settings = settings();
        // Chat is logged out, the messaging service stopped and the GPS provider disabled before
        // the status screen opens, so it shows two Off rows and Not allowed.
        LoginHelper.getInstance().loginOut();
        BBTMessagingManager.getManager().stopService(run.app);
        shadowOf((LocationManager) run.app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        SettingServiceActivity status = run.tap(settings, R.id.bar_app_service, SettingServiceActivity.class);
        assertTrue(AppRun.texts(status).toString(), AppRun.texts(status).containsAll(java.util.Arrays.asList(
                "Push messages", "Off", "Chat (IM)", "Off", "GPS", "Not allowed")));

        ServiceCheckingActivity im = run.tap(status, R.id.bar_im, ServiceCheckingActivity.class);
        // A repair screen's open button turns its service on, shows a toast and finishes.
        im.findViewById(R.id.open).performClick();
        run.idleUntil(im::isFinishing, 5000);
        assertEquals("Chat is on", ShadowToast.getTextOfLatestToast());
        ServiceCheckingActivity push = run.tap(status, R.id.bar_push, ServiceCheckingActivity.class);
        push.findViewById(R.id.open).performClick();
        run.idleUntil(push::isFinishing, 5000);
        assertEquals("Order push is on", ShadowToast.getTextOfLatestToast());
        // GPS has no repair screen here; its bar starts the system location settings.
        status.findViewById(R.id.bar_gps).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(run.app).getNextStartedActivity().getAction());

        SettingServiceActivity again = run.tap(settings, R.id.bar_app_service, SettingServiceActivity.class);
        // On reopening, the two repaired services read On.
        assertEquals(2, java.util.Collections.frequency(AppRun.texts(again), "On"));
    }

    @Test
    public void logOutEndsTheSessionOnTheServerAndOpensTheLoginScreen() throws Exception {
        SettingActivity settings = settings();
        String token = run.app.getToken();
        // Logging out clears the local token and opens login, and the server then answers 30001
        // for the old token.
        settings.findViewById(R.id.logout).performClick();
        run.follow(LoginActivity.class);
        assertEquals("", run.app.getToken());
        assertEquals(30001, AppRun.post("/api/Tasker/info", "token=" + token).getInt("error"));
    }

    @Test
    public void logOutIsRefusedWhileAtWork() throws Exception {
        SettingActivity settings = settings();
        // Marking the app online is enough to refuse the logout: a toast appears, no activity
        // starts, and the server still accepts the token with error 0.
        run.app.setOnlineStatus(true);
        settings.findViewById(R.id.logout).performClick();
        run.idle(500);
        assertEquals("Please go off work before you log out", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(run.app).getNextStartedActivity());
        assertEquals(0, AppRun.post("/api/Tasker/info", "token=" + run.app.getToken()).getInt("error"));
    }
}
