package com.oblanix.tasker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.oblanix.tasker.commclass.OrderDistributeCache;
import com.oblanix.tasker.commclass.OrderMergeDistributeCache;
import com.oblanix.tasker.commclass.OrderRobbingCache;
import com.oblanix.tasker.database.DatabaseManager;
import com.oblanix.tasker.network.ApiRequstAction;
import com.oblanix.tasker.network.VolleyRequestUtil;
import com.oblanix.tasker.receiver.AlarmServiceBroadcastReciever;
import com.oblanix.tasker.ui.activity.AccountActivity;
import com.oblanix.tasker.ui.activity.LoginActivity;
import com.oblanix.tasker.ui.activity.SettingActivity;
import com.oblanix.tasker.ui.activity.SplashScreenActivity;
import com.oblanix.tasker.ui.dialog.KMDialog;
import com.oblanix.tasker.server.TaskerServer;
import com.tencent.android.tpush.XGPushBaseReceiver;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;

/**
 * Runs the app as Android would under Robolectric, against the backend replacement: the server,
 * the setting that points the app at it, a GPS fix, the main looper idled while requests complete,
 * and each activity the app starts brought up in turn. Then the steps that tests share: the user's
 * way from the app's start to the main screen, screens left and come back to, dialogs answered,
 * push messages; and the server's other clients (the tasker's other phone, a customer's app, the
 * operators), through its /api and /admin paths.
 */
public class AppRun {
    /** Inside the Guangzhou region of the city data. */
    public static final double LAT = 23.129, LNG = 113.264;
    /** The seeded tasker that is approved and trained. */
    public static final String TASKER_PHONE = "13800000001";
    /**
     * A customer's order, as the customer's app fills it in: from a shop near the device to an address
     * nearby (end_*_2: the second drop of a merged group). The fields of {@link #order} come after these
     * and replace them.
     */
    public static final String ORDER = "service_price=12&start_name=Shop&start_phone=02000000001"
            + "&start_address=1+Tianhe+Rd&start_lon=113.27&start_lat=23.13&user_name=Ann&user_phone=13900000001"
            + "&end_name=Ann&end_phone=13900000001&end_address=9+Zhujiang+Rd&end_lon=113.30&end_lat=23.12"
            + "&end_address_2=5+Huacheng+Ave&end_lon_2=113.32&end_lat_2=23.11";

    private static TaskerServer server;
    private static KMApplication serverOwner;
    public final KMApplication app;
    private final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    /** Each test gets the app fresh from Robolectric, and a fresh server with it. */
    public AppRun() throws IOException {
        app = (KMApplication) RuntimeEnvironment.getApplication();
        if (serverOwner != app) {
            if (server != null) {
                server.stop();
            }
            server = TaskerServer.start(Integer.getInteger("server.port", 0));
            serverOwner = app;
            // A new process: the order caches the app keeps in memory begin empty.
            OrderRobbingCache.getInstance(app).deleteAll();
            OrderMergeDistributeCache.getInstance(app).deleteAll();
            new OrderDistributeCache(app, app.getUserID());
            // The local order table (price, photos and bill per order id) is the new app's own.
            ReflectionHelpers.setStaticField(DatabaseManager.class, "mInstance", null);
            app.initDatabase();
            // ...and so do its other statics: no dialog left open by the last app, no location
            // client still listening for it.
            KMDialog.mNomarlalertDialog = null;
            app.stopLocation();
            // Volley's queue is static too; an answer dropped with the last test's main looper
            // would hold back later requests to the same URL.
            VolleyRequestUtil.cancelAllRequest(app);
        }
        app.getSharedPreferences("app_config", Context.MODE_MULTI_PROCESS).edit()
                .putString(ApiRequstAction.GLOBAL_CONFIG_URL_KEY, server.globalConfigUrl())
                .putString(ApiRequstAction.TRANSLATE_URL_KEY, server.translateUrl()).commit();
        setLocation(LAT, LNG);
    }

    public static TaskerServer server() {
        return server;
    }

    public void setLocation(double lat, double lng) {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(fix);
    }

    /** Runs the main looper, with real time for the request threads, until done or the time is up. */
    public boolean idleUntil(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    public void idle(long millis) {
        idleUntil(() -> false, millis);
    }

    public <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    /** The controller of a screen that this run brought up. */
    public ActivityController<?> controller(Activity screen) {
        ActivityController<?> controller = controllers.get(screen);
        assertNotNull(screen + " was not brought up by this run", controller);
        return controller;
    }

    /** Waits for the next activity the app starts and brings it up, or null if none came. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T follow(long millis) {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, millis);
        if (next[0] == null || next[0].getComponent() == null) {
            return null;
        }
        try {
            Class<T> cls = (Class<T>) Class.forName(next[0].getComponent().getClassName());
            return launch(cls, next[0]);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits for the app to start an activity of class cls, passing over the others; its intent, not brought up. */
    public Intent started(Class<? extends Activity> cls) {
        Intent[] hit = new Intent[1];
        idleUntil(() -> {
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                    hit[0] = i;
                    return true;
                }
            }
            return false;
        }, 20000);
        assertNotNull(cls.getSimpleName() + " was not started", hit[0]);
        return hit[0];
    }

    /** Brings up the next screen of class cls that the app starts, passing over the others. */
    public <T extends Activity> T follow(Class<T> cls) {
        return launch(cls, started(cls));
    }

    /** Taps the view id on a screen and brings up the screen of class cls that it opens. */
    public <T extends Activity> T tap(Activity from, int id, Class<T> cls) {
        from.findViewById(id).performClick();
        return follow(cls);
    }

    /** Android pauses a screen that another one covers. */
    public void pause(Activity screen) {
        controller(screen).pause();
    }

    /** The user leaves the screen: Android pauses and stops it. */
    public void leave(Activity screen) {
        controller(screen).pause().stop();
    }

    /** The screen comes back to the front (restarted first if it was stopped). */
    public void resume(Activity screen) {
        controller(screen).resume();
        idle(200);
    }

    /** Clicks a button of the alert dialog on top. */
    public void answer(int which) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue("no dialog is showing", dialog != null && dialog.isShowing());
        dialog.getButton(which).performClick();
        idle(300);
    }

    // ------------------------------------------------------------------ from the app's start

    /** The intent with which Android starts the app from its icon. */
    public Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, SplashScreenActivity.class.getName());
    }

    /** The user taps the app's icon: the splash screen. */
    public SplashScreenActivity launchApp() {
        KMDialog.mNomarlalertDialog = null; // a new process shares no dialog of an earlier start
        return launch(SplashScreenActivity.class, launcher());
    }

    /** From the app's start to the login screen. */
    public LoginActivity toLoginScreen() {
        launchApp();
        Activity next = follow(20000);
        assertTrue("the splash screen opened " + next, next instanceof LoginActivity);
        return (LoginActivity) next;
    }

    /** On the login screen: the phone, "Get code" (the server's code fills in), "Log in"; the screen it opens. */
    public Activity logIn(Activity login, String phone) {
        ((EditText) login.findViewById(R.id.tv_num)).setText(phone);
        EditText code = login.findViewById(R.id.tv_identifying_code);
        code.setText("");
        if (!login.findViewById(R.id.btn_send_identifying_code).isEnabled()) {
            // the last code's countdown runs out first
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        }
        login.findViewById(R.id.btn_send_identifying_code).performClick();
        assertTrue("no code came", idleUntil(() -> code.length() > 0, 10000));
        login.findViewById(R.id.btn_login).performClick();
        return follow(10000);
    }

    /** The seeded approved tasker logs in from the app's start: the main screen. */
    public KMMainActivity logInToMainScreen() {
        Activity main = logIn(toLoginScreen(), TASKER_PHONE);
        assertTrue("the login opened " + main, main instanceof KMMainActivity);
        return (KMMainActivity) main;
    }

    /** Taps work or rest on the main screen and waits for the server's answer. */
    public void switchWork(Activity main) {
        boolean was = app.getOnlineStatus();
        main.findViewById(R.id.workstatus_switch).performClick();
        assertTrue("the work state stayed", idleUntil(() -> app.getOnlineStatus() != was, 5000));
    }

    /** The settings screen as the user reaches it: the main screen's account icon, then Settings in the account screen's menu. */
    public SettingActivity settings(Activity main) {
        main.findViewById(R.id.ab_home).performClick();
        pause(main);
        AccountActivity account = follow(AccountActivity.class);
        shadowOf(account).clickMenuItem(R.id.btn_setting);
        pause(account);
        return follow(SettingActivity.class);
    }

    /** A message of the given XG type with this custom content (JSON, ' for "), as the XG service sends it. */
    public void push(int type, String custom) {
        app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).setPackage(app.getPackageName())
                .putExtra(XGPushBaseReceiver.EXTRA_TYPE, type).putExtra(XGPushBaseReceiver.EXTRA_TITLE, "Tasker")
                .putExtra(XGPushBaseReceiver.EXTRA_CONTENT, "")
                .putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, custom.replace('\'', '"')));
        idle(300);
    }

    /** A pass-through message from the push service, with the app's custom content. */
    public void push(String custom) {
        push(XGPushBaseReceiver.TYPE_TEXT_MESSAGE, custom);
    }

    /** The order poll's tick, as AlarmService sends it every 30 s while online. */
    public void poll() {
        app.sendBroadcast(new Intent(app, AlarmServiceBroadcastReciever.class));
    }

    /** One of the app's own server calls (ApiRequstAction), waited for; it must succeed. Its answer. */
    public JSONObject call(BiConsumer<Response.Listener<JSONObject>, Response.ErrorListener> request) {
        JSONObject[] answer = new JSONObject[1];
        request.accept(r -> answer[0] = r, e -> answer[0] = new JSONObject());
        assertTrue("no answer", idleUntil(() -> answer[0] != null, 10000));
        assertEquals(answer[0].toString(), 0, answer[0].optInt("error", -1));
        return answer[0];
    }

    // ------------------------------------------------------------------ the server's other clients

    /**
     * A post to the server: paths /api/... as the tasker's other phone, /admin/... as a customer's app
     * or the operators. The server's answer, {error, err_msg, data}.
     */
    public static JSONObject post(String path, String contentType, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", contentType);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body);
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** A form post to the server (form: key=value&amp;..., URL-encoded); its answer. */
    public static JSONObject post(String path, String form) throws Exception {
        return post(path, "application/x-www-form-urlencoded", form.getBytes(StandardCharsets.UTF_8));
    }

    /** A form post that the server must accept; the answer's data. */
    public static JSONObject postData(String path, String form) throws Exception {
        return data(path, post(path, form));
    }

    private static JSONObject data(String path, JSONObject answer) throws Exception {
        assertEquals(path + ": " + answer, 0, answer.getInt("error"));
        return answer.getJSONObject("data");
    }

    /** A customer's app puts an order in ({@link #ORDER} with these fields); the data: order_ids, order_group_id, receipt_passwords. */
    public static JSONObject order(String fields) throws Exception {
        return order(fields, null);
    }

    /** The same with the customer's voice note (or null), which goes as a file: a multipart post. */
    public static JSONObject order(String fields, byte[] voiceNote) throws Exception {
        if (voiceNote == null) {
            return postData("/admin/order", ORDER + "&" + fields);
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (String pair : (ORDER + "&" + fields).split("&")) {
            String[] field = pair.split("=", 2);
            body.write(("--b0undary\r\nContent-Disposition: form-data; name=\"" + field[0] + "\"\r\n\r\n"
                    + URLDecoder.decode(field[1], StandardCharsets.UTF_8) + "\r\n").getBytes(StandardCharsets.UTF_8));
        }
        body.write(("--b0undary\r\nContent-Disposition: form-data; name=\"remark_audio\"; filename=\"note.amr\""
                + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(voiceNote);
        body.write("\r\n--b0undary--\r\n".getBytes(StandardCharsets.UTF_8));
        return data("/admin/order", post("/admin/order", "multipart/form-data; boundary=b0undary", body.toByteArray()));
    }

    /** A customer's order ({@link #ORDER} with these fields); its id. */
    public static String orderId(String fields) throws Exception {
        return order(fields).getJSONArray("order_ids").getString(0);
    }

    /** The tasker with this phone logs in on another phone: the server issues a new token and drops the app's. */
    public static String loginElsewhere(String phone) throws Exception {
        String code = postData("/api/Vcode/login", "phone=" + phone).getString("vcode");
        return postData("/api/Tasker/login", "phone=" + phone + "&vcode=" + code).getString("token");
    }

    /** A tasker who registered on another phone: status 9 until the details are in. */
    public static void registered(String phone) throws Exception {
        String code = postData("/api/Vcode/register", "phone=" + phone).getString("vcode");
        postData("/api/Tasker/register", "phone=" + phone + "&vcode=" + code);
    }

    /** The notifications the app has posted, oldest first. */
    public List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The text of a view of the screen. */
    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The visible texts of a screen, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    public static void screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
