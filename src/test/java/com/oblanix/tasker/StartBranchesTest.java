/*
 * Drives the start screens through AppRun against the local server and checks their branches: the
 * splash's network and GPS dialogs, waiting for a fix inside a city, the optional and forced
 * update, where login sends each account status, and the service check for IM and push. Each test
 * builds its own AppRun and sets device or server state first (shadowed connectivity and location,
 * admin posts). It then launches the app and follows the screens it opens with run.follow, which
 * gives the next activity or null once its timeout passes. Dialogs are answered through
 * run.answer, and started intents are read from the application shadow's queue.
 */
package com.oblanix.tasker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.provider.Settings;
import android.widget.TextView;

import com.oblanix.tasker.aliim.LoginHelper;
import com.oblanix.tasker.ui.activity.InfoApproveActivity;
import com.oblanix.tasker.ui.activity.InfoStatueActivity;
import com.oblanix.tasker.ui.activity.LoginActivity;
import com.oblanix.tasker.ui.activity.ServiceCheckingActivity;
import com.oblanix.tasker.ui.activity.SplashScreenActivity;
import com.tencent.android.tpush.XGPushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;


/** The rules and branches the start screens rest on, through the app against the server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartBranchesTest {

    @Test
    public void splashAsksForTheNetworkThenGpsAndGoesOnOnceBothAreOn() throws Exception {
        AppRun run = new AppRun();
        // The active network info is kept before it is cleared so it can be put back later; the
        // splash checks the network before GPS, so both are switched off up front to see the two
        // dialogs in that order.
        ConnectivityManager cm = (ConnectivityManager) run.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        LocationManager lm = (LocationManager) run.app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // The splash is kept as a typed reference because leave and resume below act on this same
        // instance rather than on a newly followed screen.
        SplashScreenActivity splash = run.launchApp();
        // With no network the first dialog is the network one, and its positive button must start
        // the general settings screen.
        assertDialogOpens(run, R.string.network_connection_failed, Settings.ACTION_SETTINGS);
        run.leave(splash);
        shadowOf(cm).setActiveNetworkInfo(network);
        // Resuming the same splash runs its checks again; with the network back the GPS dialog
        // comes next and points to the location source settings.
        run.resume(splash);
        assertDialogOpens(run, R.string.gps_locate_fail, Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        run.leave(splash);
        // A fix at AppRun's default coordinates plus another resume lets the splash pass both
        // checks and go on to login.
        run.setLocation(AppRun.LAT, AppRun.LNG);
        run.resume(splash);
        assertTrue(run.follow(20000) instanceof LoginActivity);
    }

    @Test
    public void splashWaitsForAFixInsideACityAndFetchesThatCitysConfig() throws Exception {
        AppRun run = new AppRun();
        // With this fix the splash stays where it is, so follow finds no new screen within two
        // seconds.
        run.setLocation(35.68, 139.69);
        run.launchApp();
        assertEquals(null, run.follow(2000));
        // A fix inside a city moves start on, and the city short name the app keeps comes from
        // that city's config.
        run.setLocation(22.54, 114.06);
        assertTrue(run.follow(20000) instanceof LoginActivity);
        assertEquals("SZ", run.app.getCityShortName());
    }

    /**
     * Reads the latest alert dialog's message, presses its positive button and checks the action
     * of the next started intent; only that next intent is read, so the queue must hold no older
     * one.
     */
    private static void assertDialogOpens(AppRun run, int message, String settings) {
        TextView text = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        assertEquals(run.app.getString(message), text.getText().toString());
        run.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(settings, shadowOf(run.app).getNextStartedActivity().getAction());
    }

    @Test
    public void aNewVersionIsOfferedAndAForcedOneMustBeInstalled() throws Exception {
        AppRun run = new AppRun();
        // The server offers a newer version without force; start shows an update dialog, and
        // answering no lets it go on to login.
        AppRun.postData("/admin/version", "version=9.9.9&download=http://127.0.0.1/t.apk&message=New+version&force=0");
        run.launchApp();
        assertTrue(run.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000));
        run.answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(run.follow(3000) instanceof LoginActivity);

        // Same version with force set; the dialog shadow is reset so the wait below sees only the
        // dialog of this second launch.
        AppRun.postData("/admin/version", "version=9.9.9&download=http://127.0.0.1/t.apk&message=New+version&force=1");
        ShadowAlertDialog.reset();
        run.launchApp();
        assertTrue(run.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000));
        // A forced update hides the negative button, so the update cannot be skipped.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        // Accepting starts a VIEW intent on the download link and kills the app's own process.
        run.answer(DialogInterface.BUTTON_POSITIVE);
        Intent download = shadowOf(run.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://127.0.0.1/t.apk", download.getDataString());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void loginRoutesByAccountStatusAndKeepsNoSessionBeforeApproval() throws Exception {
        AppRun run = new AppRun();
        // Two phones are registered; the admin post marks the second approved but untrained and
        // leaves the first as it is.
        AppRun.registered("13955500511");
        AppRun.registered("13955500512");
        AppRun.postData("/admin/tasker", "phone=13955500512&mon_status=1&trained=0");
        LoginActivity login = run.toLoginScreen();
        // Each case is phone, expected screen and expected tag extra; the first two phones are not
        // registered here, so their routes rest on what the server holds, and -1 is the
        // getIntExtra default, so the approve screen gets no tag.
        Object[][] cases = {{"13800000002", InfoStatueActivity.class, 0}, {"13800000003", InfoStatueActivity.class, 3},
                {"13955500512", InfoStatueActivity.class, 1}, {"13955500511", InfoApproveActivity.class, -1}};
        for (Object[] c : cases) {
            Activity next = run.logIn(login, (String) c[0]);
            assertEquals(c[0] + " went to " + next, c[1], next.getClass());
            assertEquals(c[2], next.getIntent().getIntExtra("tag", -1));
            // Each screen gets a non-empty token in its intent while the app's stored token stays
            // empty, so no session is kept before approval.
            assertFalse(next.getIntent().getStringExtra("token").isEmpty());
            assertEquals("", run.app.getToken());
        }
    }

    @Test
    public void theServiceCheckAsksForImThenPushAndTurnsThemOn() throws Exception {
        AppRun run = new AppRun();
        // After a full login, IM is logged out and push unregistered so both service checks fail.
        run.logInToMainScreen();
        LoginHelper.getInstance().loginOut();
        XGPushManager.unregisterPush(run.app);
        run.idle(300);
        // The check names one failing service per launch, IM before push: tapping open turns that
        // service on and finishes the check, and the next launch of the main screen then names
        // push.
        for (String service : new String[]{"im", "push"}) {
            run.launch(KMMainActivity.class, new Intent(run.app, KMMainActivity.class));
            Activity check = run.follow(3000);
            assertTrue(check instanceof ServiceCheckingActivity);
            assertEquals(service, check.getIntent().getStringExtra("check_err"));
            check.findViewById(R.id.open).performClick();
            assertTrue(service + " stayed off", run.idleUntil(check::isFinishing, 10000));
        }
    }
}
