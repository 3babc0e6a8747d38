package com.oblanix.tasker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import android.widget.TextView;

import com.oblanix.tasker.commclass.OrderDistributeCache;
import com.oblanix.tasker.commclass.OrderMergeDistributeCache;
import com.oblanix.tasker.commclass.OrderRobbingCache;
import com.oblanix.tasker.network.ApiRequstAction;
import com.oblanix.tasker.network.VolleyRequestUtil;
import com.oblanix.tasker.ui.dialog.KMDialog;
import com.oblanix.tasker.server.TaskerServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the app as Android would under Robolectric, against the backend replacement: the server,
 * the setting that points the app at it, a GPS fix, the main looper idled while requests complete,
 * and each activity the app starts brought up in turn.
 */
public class AppRun {
    /** Inside the Guangzhou region of the city data. */
    public static final double LAT = 23.129, LNG = 113.264;

    private static TaskerServer server;
    private static KMApplication serverOwner;
    public final KMApplication app;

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
        return controller.get();
    }

    /** Waits for the next activity the app starts and brings it up, or null if none came. */
    @SuppressWarnings("unchecked")
    public Activity follow(long millis) {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, millis);
        if (next[0] == null || next[0].getComponent() == null) {
            return null;
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next[0].getComponent().getClassName());
            return launch(cls, next[0]);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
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
