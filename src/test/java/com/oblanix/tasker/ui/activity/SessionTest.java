/*
 * Checks the session rules through a HomeRun in each test. A login elsewhere leads through a
 * warning to the login screen with the token cleared. Each opened screen renews a token near its
 * expiry and logs out an expired one. Going to work schedules a repeating alarm whose firing
 * renews the token, and going off work cancels it. Token expiry is stored as a string of epoch
 * seconds, which now() matches.
 */
package com.oblanix.tasker.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;

import com.oblanix.tasker.AppRun;
import com.oblanix.tasker.KMMainActivity;
import com.oblanix.tasker.R;
import com.oblanix.tasker.receiver.AlarmManagerReceiver;
import com.oblanix.tasker.ui.dialog.KMDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The session: the forced logout when the server answers a session error, the
 * token expiry each screen checks, and the alarm that renews the token while at work.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SessionTest {

    /**
     * Seconds, not milliseconds, so it compares with the stored token expiry.
     */
    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    @Test
    public void aLoginOnAnotherPhoneEndsThisSessionThroughTheWarning() throws Exception {
        HomeRun run = new HomeRun();
        KMMainActivity home = run.home();
        // After a login elsewhere with the same phone number, opening the account screen leads to
        // the multi-login warning.
        AppRun.loginElsewhere(AppRun.TASKER_PHONE);
        run.tap(home, R.id.ab_home, AccountActivity.class);
        run.follow(MutiLoginDialogActivity.class);
        AlertDialog warning = (AlertDialog) KMDialog.mNomarlalertDialog;
        assertTrue(shadowOf(warning).getMessage().toString().contains("logged in on another phone"));
        // Accepting the warning opens the login screen with the token cleared.
        run.answer(AlertDialog.BUTTON_POSITIVE);
        run.follow(LoginActivity.class);
        assertEquals("", run.app.getToken());
    }

    @Test
    public void eachScreenRenewsATokenNearItsExpiryAndLogsOutAnExpiredOne() throws Exception {
        HomeRun run = new HomeRun();
        KMMainActivity home = run.home();
        String token = run.app.getToken();
        // With one hour left, opening a screen renews the token. The new one is accepted by the
        // server with error 0 and expires more than 72 hours from now.
        run.app.setTokenExpire(String.valueOf(now() + 3600));
        run.tap(home, R.id.tv_icon_8, AllServiceActivity.class);
        run.idleUntil(() -> !run.app.getToken().equals(token), 5000);
        assertEquals(0, AppRun.post("/api/Tasker/info", "token=" + run.app.getToken()).getInt("error"));
        assertTrue(Long.parseLong(run.app.getTokenExpire()) > now() + 72 * 3600);

        String renewed = run.app.getToken();
        run.tap(home, R.id.tv_icon_8, AllServiceActivity.class);
        // A freshly renewed token is far from expiry, so the next screen keeps it.
        run.idle(500);
        assertEquals(renewed, run.app.getToken());

        // An expiry one second in the past sends the next opened screen to login and clears the
        // token.
        run.app.setTokenExpire(String.valueOf(now() - 1));
        run.tap(home, R.id.tv_icon_8, AllServiceActivity.class);
        run.follow(LoginActivity.class);
        assertEquals("", run.app.getToken());
    }

    @Test
    public void goingToWorkSetsTheAlarmThatRenewsTheTokenAndGoingOffCancelsIt() throws Exception {
        HomeRun run = new HomeRun();
        run.online();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) run.app.getSystemService(Context.ALARM_SERVICE));
        // Going online schedules an alarm aimed at AlarmManagerReceiver that repeats every 60 ×
        // 1000 ms, one minute.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManagerReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(60 * 1000, alarm.interval);

        String token = run.app.getToken();
        run.app.setTokenExpire(String.valueOf(now() + 3600));
        // Firing the alarm with an hour left renews the token.
        alarm.operation.send();
        run.idleUntil(() -> !run.app.getToken().equals(token), 5000);
        assertNotEquals(token, run.app.getToken());

        // Going off work cancels the alarm, leaving none scheduled.
        run.switchWork(run.main);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
