/*
 * Checks what logging in and out switches on and off: XG push registration with its token uploaded
 * to the server, the IM login and its contact-profile callback, and the page records logged under
 * the MobclickAgent tag. It also checks that the service screen shows IM and push as off and turns
 * them back on, and that pushes do nothing while logged out. Session.logIn drives the UI to the
 * main screen, off work. AppRun's follow, pause and resume bring screens up and move them through
 * their lifecycle. pages() reads Robolectric's ShadowLog.
 */
package com.oblanix.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.YWLoginParam;
import com.alibaba.mobileim.contact.IYWContactProfileCallback;
import com.alibaba.mobileim.login.YWLoginState;
import com.oblanix.tasker.AppRun;
import com.oblanix.tasker.KMMainActivity;
import com.oblanix.tasker.R;
import com.oblanix.tasker.aliim.LoginHelper;
import com.oblanix.tasker.ui.activity.LoginActivity;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** What the app's login and logout start and stop: push registration, IM, analytics pages. */
@RunWith(RobolectricTestRunner.class)
public class LoginServicesTest {

    @Test
    public void loginStartsPushImAndPageTrackingAndLogoutStopsThem() throws Exception {
        AppRun run = new AppRun();
        Activity main = Session.logIn(run);
        assertTrue(main instanceof KMMainActivity);

        // push: registered on the device, and its token uploaded for this tasker
        assertEquals(1, BBTMessagingManager.getManager().getPushStatus(run.app));
        // Push registration finishes later, so the test idles until it does. The server's record
        // for the tasker must then hold the same token that XGPushConfig reports on the device.
        assertTrue(run.idleUntil(run.app::getPushRegister, 5000));
        assertEquals(XGPushConfig.getToken(run.app),
                AppRun.postData("/admin/tasker", "phone=" + AppRun.TASKER_PHONE).getString("push_token"));
        // IM: logged in with the account the login answered, contact profiles from the app
        YWIMCore im = LoginHelper.getInstance().getIMKit().getIMCore();
        assertEquals(YWLoginState.success, im.getLoginState());
        assertEquals(run.app.getImLoginId(), im.getLoginUserId());
        // Page tracking is seen only through ShadowLog messages that begin with "onPage".
        assertTrue(pages().contains("onPageStart KMMainActivity"));

        Activity settings = run.settings(main);
        // run.settings pauses the main screen on the way to Settings, so the latest page record
        // must be the main screen's onPageEnd.
        assertTrue(pages().get(pages().size() - 1).startsWith("onPageEnd KMMainActivity"));
        // once the account screen has the tasker's profile, the IM names service accounts (t_) after the app
        run.idleUntil(() -> run.app.getUserInfo() != null, 5000);
        IYWContactProfileCallback profiles = im.getContactService().getContactProfileCallback();
        // An IM id with the t_ prefix is shown under the app's assistant name. Any other id, such
        // as a customer's, gets null from the callback.
        assertEquals(run.app.getString(R.string.service_name_assistant), profiles.onFetchContactInfo("t_service").getShowName());
        assertNull(profiles.onFetchContactInfo("customer_2001"));
        settings.findViewById(R.id.logout).performClick();
        // Logout must lead to the login screen, set the push status to 0 and leave the IM core
        // disconnected.
        assertTrue(run.follow(5000) instanceof LoginActivity);
        assertEquals(0, BBTMessagingManager.getManager().getPushStatus(run.app));
        assertEquals(YWLoginState.disconnect, im.getLoginState());
    }

    @Test
    public void serviceScreenShowsImAndPushAndTurnsThemBackOn() throws Exception {
        AppRun run = new AppRun();
        Activity main = Session.logIn(run);
        // the IM account logs in on another device, which ends this session; push is stopped
        String imId = run.app.getImLoginId();
        // A second IMKit instance logs in with the same id and password, which ends this session's
        // IM login. Push is unregistered as well, and a 300 ms idle lets the callbacks run.
        YWAPI.getIMKitInstance(imId, "another device").getLoginService()
                .login(YWLoginParam.createLoginParam(imId, run.app.getImLoginPw()), null);
        XGPushManager.unregisterPush(run.app);
        run.idle(300);

        Activity settings = run.settings(main);
        settings.findViewById(R.id.bar_app_service).performClick();
        // The service screen will cover Settings, so the test pauses Settings' controller as
        // Android would.
        run.pause(settings);
        Activity services = run.follow(5000);
        assertEquals("Off", AppRun.text(services, R.id.bar_im_state));
        assertEquals("Off", AppRun.text(services, R.id.bar_push_state));
        // For each row, the test opens the checking screen and taps open, then waits until that
        // screen finishes. It then resumes the service screen so that the screen reads the state
        // again. After both rows, the IM and push labels must read On.
        for (int row : new int[] {R.id.bar_im, R.id.bar_push}) {
            services.findViewById(row).performClick();
            run.pause(services);
            Activity checking = run.follow(5000);
            checking.findViewById(R.id.open).performClick();
            assertTrue(run.idleUntil(checking::isFinishing, 5000));
            run.resume(services);
        }
        assertEquals("On", AppRun.text(services, R.id.bar_im_state));
        assertEquals("On", AppRun.text(services, R.id.bar_push_state));
    }

    @Test
    public void pushesAreDroppedWhileLoggedOut() throws Exception {
        AppRun run = new AppRun();
        // With no login, a reminder and a status push must leave the app offline, send no reminder
        // broadcast and start no service.
        run.push("{'order_id':'1','action':'order_appointment_remind'}");
        run.push("{'action':'tasker_update_inaction'}");
        assertFalse(run.app.getOnlineStatus());
        assertFalse(Session.sent(run, "com.oblanix.tasker.ORDER_APPOINTMENT_REMIND"));
        assertNull(shadowOf(run.app).getNextStartedService());
    }

    /**
     * Keeps only the page start and end messages that ShadowLog holds for the MobclickAgent tag,
     * in logged order.
     */
    private static List<String> pages() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
            if (item.msg.startsWith("onPage")) {
                out.add(item.msg);
            }
        }
        return out;
    }
}
