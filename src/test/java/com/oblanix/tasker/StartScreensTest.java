/*
 * Walks the start screens as a user would, each test starting from a fresh AppRun and the app's
 * launch against the local server: the city config, login by SMS or voice code and the saved
 * token, registration with the details form and its review status, and the main screen's home,
 * buttons and service check. Server state is set through admin and API posts before or during a
 * test, views are found and clicked, and run.idleUntil waits with a timeout for the server's
 * replies to land. Started activities are read from the application shadow's queue, so steps that
 * leave an intent there take it off before the next check.
 */
package com.oblanix.tasker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.mobileim.login.YWLoginState;
import com.oblanix.tasker.aliim.LoginHelper;
import com.oblanix.tasker.network.URLs;
import com.oblanix.tasker.ui.activity.InfoApproveActivity;
import com.oblanix.tasker.ui.activity.InfoStatueActivity;
import com.oblanix.tasker.ui.activity.LoginActivity;
import com.oblanix.tasker.ui.activity.RegisterActivity;
import com.oblanix.tasker.ui.activity.ServiceCheckingActivity;
import com.oblanix.tasker.ui.activity.WebViewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileOutputStream;
import java.time.Duration;

/** The start screens, each from the app's start as a user runs it, against the server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartScreensTest {

    @Test
    public void startFindsTheCityTakesTheServersConfigAndOpensLogin() throws Exception {
        AppRun run = new AppRun();
        // Reaching login means the splash got a city config; the API host, web domain and image
        // domain below must all be built from the local server's port.
        run.toLoginScreen();
        String server = "http://127.0.0.1:" + AppRun.server().port();
        assertEquals("GZ", run.app.getCityShortName());
        // URL_API_HOST is a static field, so it holds the value set during this start.
        assertEquals(server + "/api/", URLs.URL_API_HOST);
        assertEquals(server + "/web/", run.app.getWebDomain());
        assertTrue(run.app.getSImgDomain().startsWith(server));
    }

    @Test
    public void logInBySmsOrVoiceCodeThenTheSavedTokenSkipsTheLoginScreen() throws Exception {
        AppRun run = new AppRun();
        LoginActivity login = run.toLoginScreen();
        ((EditText) login.findViewById(R.id.tv_num)).setText(AppRun.TASKER_PHONE);
        Button getCode = login.findViewById(R.id.btn_send_identifying_code);
        // Asking for a code fills the code field once it arrives, while the button stays disabled
        // and counts down as Sent(n).
        getCode.performClick();
        assertTrue(run.idleUntil(() -> ((EditText) login.findViewById(R.id.tv_identifying_code)).length() == 6, 10000));
        assertFalse(getCode.isEnabled());
        assertTrue(getCode.getText().toString().matches("Sent\\(\\d+\\)"));
        // Moving the main looper clock on by 61 seconds goes past the countdown, so the button is
        // enabled again with its first text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(getCode.isEnabled());
        assertEquals("Get code", getCode.getText().toString());

        // The voice-code link is expected to show at this point; its clickable span is invoked
        // directly and the confirm dialog's positive button asks for the call.
        TextView voice = login.findViewById(R.id.tv_voice);
        assertTrue(voice.isShown());
        ((Spanned) voice.getText()).getSpans(0, voice.length(), ClickableSpan.class)[0].onClick(voice);
        run.answer(DialogInterface.BUTTON_POSITIVE);
        TextView remind = login.findViewById(R.id.tv_voice_remind);
        // The remind line appears once the voice-call request has gone through, so it is waited
        // for.
        assertTrue(run.idleUntil(remind::isShown, 10000));
        assertEquals(run.app.getString(R.string.voice_msg_remind_1), remind.getText().toString());

        // the call's code replaced the SMS one, so the user asks for a new SMS code and logs in
        Activity main = run.logIn(login, AppRun.TASKER_PHONE);
        // After login the app holds monitoring status 1, the phone as user ID and a successful IM
        // login.
        assertTrue(main instanceof KMMainActivity);
        assertEquals(1, run.app.getMonStatuse());
        assertEquals(AppRun.TASKER_PHONE, run.app.getUserID());
        assertEquals(YWLoginState.success, LoginHelper.getInstance().getIMKit().getIMCore().getLoginState());

        // A second launch with the saved token passes through the login activity without its login
        // button being inflated, then reaches the main screen by itself.
        run.launchApp();
        Activity again = run.follow(20000);
        assertTrue(again instanceof LoginActivity);
        assertNull("the login screen showed", again.findViewById(R.id.btn_login));
        assertTrue(run.follow(10000) instanceof KMMainActivity);
    }

    @Test
    public void registerFillInTheDetailsAndSeeTheReviewStatus() throws Exception {
        AppRun run = new AppRun();
        // External storage is reported as mounted before the form is reached, since the photo
        // steps later write to the output path the form gives the camera.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        run.toLoginScreen().findViewById(R.id.btn_register).performClick();
        Activity register = run.follow(3000);
        assertTrue(register instanceof RegisterActivity);
        ((EditText) register.findViewById(R.id.et_phone)).setText("13955500501");
        register.findViewById(R.id.btn_code).performClick();
        assertTrue(run.idleUntil(() -> ((EditText) register.findViewById(R.id.et_code)).length() == 6, 10000));
        // The terms link starts a WebViewActivity on the registration terms URL; it is read from
        // the started queue rather than followed, so the register screen stays current.
        register.findViewById(R.id.btn_detail).performClick();
        Intent agreement = shadowOf(run.app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), agreement.getComponent().getClassName());
        assertTrue(agreement.getStringExtra("url").endsWith("/web/register/tnc"));
        register.findViewById(R.id.btn_register).performClick();

        Activity form = run.follow(10000);
        assertTrue(form instanceof InfoApproveActivity);
        // the phone turns while the birth date picker is open; the date picked still fills the form
        form.findViewById(R.id.tv_birth).performClick();
        run.idle(200);
        // recreate rebuilds the form as a rotation would and returns a new instance; the rest of
        // the form is filled on that instance, and the open date dialog is found as the latest
        // dialog.
        Activity info = run.controller(form).recreate().get();
        run.idle(200);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 0 is January and the server later returns
        // 1990-01-05.
        date.updateDate(1990, 0, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Rows are picked by index from the server's lists; gender row 1 is stored as "2", as
        // checked after submit.
        pick(run, info, R.id.tv_gender, 1);
        pick(run, info, R.id.tv_region, 2);
        pick(run, info, R.id.tv_health, 0);
        ((EditText) info.findViewById(R.id.tv_name)).setText("Li Lei");
        ((EditText) info.findViewById(R.id.tv_id)).setText("440100199001050011");
        ((EditText) info.findViewById(R.id.tv_contactor)).setText("13900000000");
        // Submit is checked to be disabled before each of the four photos, including the avatar,
        // so it turns on only after the last one.
        for (int slot : new int[]{R.id.img1, R.id.img2, R.id.img3, R.id.imgavatar}) {
            assertFalse(info.findViewById(R.id.btn_submit).isEnabled());
            takePhoto(run, info, slot);
        }
        // The last upload ends asynchronously, so the enabled state is waited for.
        assertTrue(run.idleUntil(() -> info.findViewById(R.id.btn_submit).isEnabled(), 10000));
        info.findViewById(R.id.btn_submit).performClick();

        Activity status = run.follow(10000);
        assertTrue(status instanceof InfoStatueActivity);
        assertTrue(status.findViewById(R.id.l_two_gray).isShown());
        // The submitted details are read back with the token the status screen got: gender "2"
        // from row 1, the picked birth date, and a stored file path for the ID card front.
        JSONObject details = AppRun.postData("/api/Tasker/info", "token=" + status.getIntent().getStringExtra("token"));
        assertEquals("2", details.getJSONObject("detail").getString("gender"));
        assertEquals("1990-01-05", details.getJSONObject("detail").getString("birth"));
        assertTrue(details.getJSONObject("auth_info").getString("idcard_front_photo").contains("/files/"));

        // the operators approve; the training is still to do
        AppRun.postData("/admin/tasker", "phone=13955500501&mon_status=1&trained=0");
        // After the admin approval, tapping the bottom button refreshes the status; the third step
        // shows and the button takes the ex_pass_btn text.
        status.findViewById(R.id.btn_bottom).performClick();
        assertTrue(run.idleUntil(() -> status.findViewById(R.id.l_three).isShown(), 10000));
        assertEquals(run.app.getString(R.string.ex_pass_btn), ((TextView) status.findViewById(R.id.btn_bottom)).getText().toString());
    }

    @Test
    public void mainScreenShowsTheHomeOpensItsScreensUploadsThePushTokenAndChecksServices() throws Exception {
        AppRun run = new AppRun();
        // a tasker with an order in progress, taken on another phone
        AppRun.registered("13955500502");
        // The tasker is approved and trained, logs in elsewhere, goes online at the default
        // location and accepts a new order there, so this phone's login sees one order in
        // progress.
        AppRun.postData("/admin/tasker", "phone=13955500502&mon_status=1&trained=1");
        String token = AppRun.loginElsewhere("13955500502");
        String near = "longitude=" + AppRun.LNG + "&latitude=" + AppRun.LAT;
        AppRun.postData("/api/Tasker/online", "token=" + token + "&" + near);
        String order = AppRun.orderId("mode=1&service_price=20");
        AppRun.postData("/api/Order/tasker_accept", "token=" + token + "&order_id=" + order + "&" + near);

        Activity main = run.logIn(run.toLoginScreen(), "13955500502");
        assertTrue(main instanceof KMMainActivity);
        TextView working = main.findViewById(R.id.tv_ordering_count);
        // The in-progress count comes from the server after the main screen opens, so it is waited
        // for.
        assertTrue(run.idleUntil(() -> "1".equals(working.getText().toString()), 10000));
        ViewPager banner = main.findViewById(R.id.view_pager);
        assertTrue(banner.isShown());
        assertEquals(1, banner.getAdapter().getCount());
        // getPushRegister turning true marks the push token as uploaded; with every service on, no
        // check screen is started.
        assertTrue(run.idleUntil(run.app::getPushRegister, 10000));
        assertNull("a service check failed", shadowOf(run.app).getNextStartedActivity());

        // Each button is paired with a fragment expected in the started activity's class name or
        // its url extra; joining both lets one contains check cover native screens and web pages.
        Object[][] buttons = {{R.id.ab_home, "AccountActivity"}, {R.id.ab_item_1, "my/notification"},
                {R.id.notice_tv, "NoticeActivity"}, {R.id.tv_icon_2, "TaskCenterActivity"},
                {R.id.tv_icon_3, "trainingType"}, {R.id.tv_icon_4, "home/notice/1"},
                {R.id.tv_icon_5, "TransportAcvitity"}, {R.id.record_tv, "my/rewards_punishment"},
                {R.id.tv_icon_7, "faqHome"}, {R.id.tv_icon_8, "AllServiceActivity"},
                {R.id.btn_ordering, "OrderListActivity"}, {R.id.btn_achive, "MergeOrderListActivity"},
                {R.id.btn_robbing_order, "Robbing2Activity"}};
        for (Object[] button : buttons) {
            main.findViewById((Integer) button[0]).performClick();
            // Each click's intent is taken off the queue at once, so the next button's check reads
            // its own intent.
            Intent opened = shadowOf(run.app).getNextStartedActivity();
            String target = opened.getComponent().getClassName() + " " + opened.getStringExtra("url");
            assertTrue(target, target.contains((String) button[1]));
        }

        // GPS goes off while the app is away; back on the main screen the check asks to turn it on
        shadowOf((LocationManager) run.app.getSystemService(android.content.Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Relaunching the main screen with GPS off starts the check screen naming gps, and its
        // open button goes to the location source settings.
        run.launch(KMMainActivity.class, new Intent(run.app, KMMainActivity.class));
        Activity check = run.follow(3000);
        assertTrue(check instanceof ServiceCheckingActivity);
        assertEquals("gps", check.getIntent().getStringExtra("check_err"));
        check.findViewById(R.id.open).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(run.app).getNextStartedActivity().getAction());
    }

    /** Taps a field of the details form and picks a row of the server's list that pops up. */
    private static void pick(AppRun run, Activity info, int field, int row) {
        // The popup is waited for because its list comes from the server; performItemClick passes
        // the row as both position and id, and the popup must close once a row is chosen.
        info.findViewById(field).performClick();
        assertTrue(run.idleUntil(() -> shadowOf(run.app).getLatestPopupWindow() != null
                && shadowOf(run.app).getLatestPopupWindow().isShowing(), 10000));
        PopupWindow popup = shadowOf(run.app).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.lv_select);
        list.performItemClick(list, row, row);
        assertFalse(popup.isShowing());
    }

    /** Taps a photo slot, chooses the camera, and the camera app writes its picture. */
    private static void takePhoto(AppRun run, Activity info, int slot) throws Exception {
        info.findViewById(slot).performClick();
        // Choosing the camera starts the capture for result; the application's started queue is
        // also taken from once so later reads see only newer intents.
        shadowOf(run.app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_photo).performClick();
        Intent camera = shadowOf(info).getNextStartedActivityForResult().intent;
        shadowOf(run.app).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera app's part is played here: a 400 by 300 solid image is written as JPEG to the
        // file path of the EXTRA_OUTPUT uri the form supplied.
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFFCC3333);
        try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK comes with no data intent because the picture already sits at the output path;
        // the latest dialog closing is taken as the end of the upload.
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue("the upload did not end", run.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000));
    }
}
