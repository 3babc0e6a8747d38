/*
 * Drives the request layer through AppRun, which logs a tasker in from the app's start and lets a
 * test post to the server directly as the tasker's other clients would. Answers arrive on
 * background threads, so each test waits with run.idleUntil and a timeout in milliseconds before
 * asserting. Two tests change the static URLs.URL_API_HOST; one restores it in a finally block so
 * later tests in the same JVM see the original host.
 */
package com.oblanix.tasker.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.oblanix.tasker.AppRun;
import com.oblanix.tasker.KMMainActivity;
import com.oblanix.tasker.R;
import com.oblanix.tasker.network.Entity.DistributeOrder;
import com.oblanix.tasker.network.Entity.UploadFile;
import com.oblanix.tasker.ui.activity.MutiLoginDialogActivity;
import com.oblanix.tasker.ui.activity.MutiOrderNotificationActivity;
import com.oblanix.tasker.ui.activity.WebViewActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/**
 * The request layer against the backend replacement, from the app's start (each test first logs in
 * with a code; StartScreensTest tests the login itself): a session ended elsewhere, a receiver before
 * the splash screen, the server's off-work answer, an upload and download, the web view, and
 * cancelling by tag.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestLayerTest {
    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
    }

    @Test
    public void loginElsewhereClosesTheHomeScreenAndAsksToLogInAgain() throws Exception {
        KMMainActivity main = run.logInToMainScreen();
        // Logging the same phone in again ends this session on the server, so the app's next
        // request is answered with 30001.
        AppRun.loginElsewhere(AppRun.TASKER_PHONE);

        run.pause(main);   // back on the home screen: its data reloads and the server answers 30001
        run.resume(main);
        Intent dialog = run.started(MutiLoginDialogActivity.class);
        // The dialog's text is the server's err_msg, which handleError copies into the intent.
        assertTrue(dialog.getStringExtra("err_msg").contains("log in again"));
        assertTrue(main.isFinishing());   // handleError's 2
    }

    @Test
    public void receiverBeforeSplashUsesTheSavedApiDomain() throws Exception {
        run.logInToMainScreen();
        goOnline();
        String orderId = AppRun.orderId("service_price=9&name=Fallback order");

        // URLs.URL_API_HOST is static and lives for the whole test JVM, so it is saved here and
        // put back in finally even when an assertion fails.
        String host = URLs.URL_API_HOST;
        URLs.URL_API_HOST = null;    // a new process: the splash screen has not run
        try {
            run.poll();
            Intent[] offer = new Intent[1];
            // A one-element array holds the match because a lambda may only capture effectively
            // final locals.
            run.idleUntil(() -> {
                Intent next;
                // Drains every activity started so far and keeps only the one whose
                // DistributeOrder has this order id. Other windows started meanwhile are skipped.
                while ((next = shadowOf(run.app).getNextStartedActivity()) != null) {
                    if (next.getSerializableExtra("distributeOrder") instanceof DistributeOrder && orderId.equals(
                            ((DistributeOrder) next.getSerializableExtra("distributeOrder")).getOrderId())) {
                        offer[0] = next;
                    }
                }
                // Returning true ends the wait; otherwise idleUntil gives up after 10000 ms and
                // offer[0] stays null.
                return offer[0] != null;
            }, 10000);
            assertNotNull("the dispatched order was not offered", offer[0]);
            assertEquals(MutiOrderNotificationActivity.class.getName(), offer[0].getComponent().getClassName());
        } finally {
            URLs.URL_API_HOST = host;
        }
    }

    @Test
    public void offWorkOnTheServerTakesTheAppOffWork() throws Exception {
        run.logInToMainScreen();
        goOnline();
        AppRun.postData("/api/" + URLs.TASKER_OFFLINE, "token=" + run.app.getToken());   // e.g. the tasker's other phone

        run.poll();   // the next poll: 30045
        // The online flag falls only after the poll's 30045 answer has gone out as a broadcast and
        // a screen's receiver has handled it, so the test waits for it.
        assertTrue(run.idleUntil(() -> !run.app.getOnlineStatus(), 10000));   // the screens' receiver
    }

    @Test
    public void uploadThenDownload() throws Exception {
        KMMainActivity main = run.logInToMainScreen();
        File photo = new File(main.getCacheDir(), "photo.jpg");
        // A short fixed byte sequence; the downloaded copy must match it byte for byte.
        byte[] bytes = {(byte) 0xFF, (byte) 0xD8, 0, 1, 2, '\r', '\n', '-', '-', 3, (byte) 0xFF, (byte) 0xD9};
        Files.write(photo.toPath(), bytes);
        UploadFile[] uploaded = new UploadFile[1];
        // The callback parses the server's answer into UploadFile. A parse failure becomes an
        // AssertionError that carries the raw answer for diagnosis.
        ApiRequstAction.uploadFile("test", main, photo, run.app.getToken(), answer -> {
            try {
                uploaded[0] = UploadFile.parse(answer);
            } catch (Exception e) {
                throw new AssertionError(answer.toString(), e);
            }
        }, null);
        assertTrue(run.idleUntil(() -> uploaded[0] != null, 10000));

        File copy = new File(main.getCacheDir(), "copy.jpg");
        String[] path = new String[1];
        // The download is addressed by the file name the upload returned and written to the given
        // path. The callback receives the local path, which is read back below.
        VolleyRequestUtil.DownLoadFile(main, uploaded[0].getFileName(), copy.getPath(), local -> path[0] = local, null);
        assertTrue(run.idleUntil(() -> path[0] != null, 10000));
        assertArrayEquals(bytes, Files.readAllBytes(new File(path[0]).toPath()));
    }

    @Test
    public void homeLinkOpensTheWebViewWithToken() throws Exception {
        KMMainActivity main = run.logInToMainScreen();
        main.findViewById(R.id.tv_icon_4).performClick();
        Intent intent = run.started(WebViewActivity.class);
        // The expected page is the web domain plus the path the home link must choose.
        String url = run.app.getWebDomain() + "home/notice/1";
        assertEquals(url, intent.getStringExtra("url"));
        assertEquals(main.getString(R.string.home_regulations), intent.getStringExtra("title"));

        WebViewActivity web = run.launch(WebViewActivity.class, intent);
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        // The session token must be set as a cookie for the exact URL the web view loads.
        assertEquals("token=" + run.app.getToken(), CookieManager.getInstance().getCookie(url));
        assertTrue(AppRun.texts(web).contains(main.getString(R.string.home_regulations)));
    }

    @Test
    public void cancellingAScreensTagDropsOnlyItsRequests() throws Exception {
        // This test does not log in through AppRun, so the host is pointed at the test server's
        // port directly.
        URLs.URL_API_HOST = "http://127.0.0.1:" + AppRun.server().port() + "/api/";   // as the splash sets it
        Object[] screen = new Object[1], other = new Object[1];
        // The two requests differ only in their tag. Each one stores whichever arrives, its answer
        // or its error, in its own slot.
        ApiRequstAction.getTaskRanking("RankActivity", run.app, "0", r -> screen[0] = r, e -> screen[0] = e);
        ApiRequstAction.getTaskRanking("other", run.app, "0", r -> other[0] = r, e -> other[0] = e);
        VolleyRequestUtil.cancelRequest("RankActivity");   // what the screens do in onDestroy
        // Once the untagged request's JSON answer has arrived, the server has replied. A screen
        // slot still null then shows the cancelled request called neither callback.
        assertTrue(run.idleUntil(() -> other[0] instanceof JSONObject, 10000));
        assertNull(screen[0]);
    }

    /** Goes to work on the server as the home screen does, and marks the app online. */
    private void goOnline() {
        // run.call passes in the success and error callbacks. The fixed test position is given
        // longitude first, then latitude, as taskerOnLine takes them.
        run.call((ok, err) -> ApiRequstAction.taskerOnLine("test", run.app, String.valueOf(AppRun.LNG),
                String.valueOf(AppRun.LAT), "10", run.app.getToken(), "1", "1", ok, err));
        // Set by hand after the server call, so the app's flag and the server's work state agree
        // before polling starts.
        run.app.setOnlineStatus(true);
    }
}
