/*
 * Checks the signal-state screen, opened from the home screen's lamp while at work, and the
 * grading in SignalState behind it. The grading takes a context, an accuracy, the position's time
 * in milliseconds and whether the tasker is at work, and returns a state number. getStateString
 * turns that number into the shown text, which can differ off work. The screen test sets a
 * location through HomeRun and waits for it to reach the app before uploading.
 */
package com.oblanix.tasker.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.Spinner;
import android.widget.TextView;

import com.oblanix.tasker.AppRun;
import com.oblanix.tasker.R;
import com.oblanix.tasker.commclass.SignalState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Signal state: from the home screen's signal lamp at work, the position's
 * quality, uploading it, reporting it wrong and switching the location provider; then the grading.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SignalStateTest {

    @Test
    public void atWorkThePositionUploadsWhereTheTaskerMovedAndIsGood() throws Exception {
        HomeRun run = new HomeRun();
        run.online();
        SignalStateActivity signal = run.tap(run.main, R.id.signal_lamp, SignalStateActivity.class);
        run.setLocation(23.13, 113.27);
        run.idleUntil(() -> run.app.getLocation().getLatitude() == 23.13, 5000);
        // The upload is tapped only once the app holds the new position, so the position just set
        // is the one uploaded.
        signal.findViewById(R.id.update_remote_addr).performClick();
        run.idleUntil(() -> "Position uploaded".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // After the upload, the top line shows the same text the grading gives a good reading. The
        // coordinates are listed longitude first, then latitude.
        assertEquals("网络及位置信息正常", ((TextView) signal.findViewById(R.id.top_state)).getText().toString());
        assertTrue(AppRun.texts(signal).toString(), AppRun.texts(signal).containsAll(java.util.Arrays.asList(
                "Coordinates: 113.27,23.13", "Uploaded in the last 2 minutes")));

        // Reporting the position as wrong is answered with a thank-you toast.
        signal.findViewById(R.id.feedback_wrong).performClick();
        run.idleUntil(() -> "Reported, thank you".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals("Reported, thank you", ShadowToast.getTextOfLatestToast());

        Spinner provider = signal.findViewById(R.id.location_mode);
        // Spinner index 1 stores location mode 2 in the app, and index 0 stores 4.
        provider.setSelection(1);
        run.idle(200);
        assertEquals(2, run.app.getLocationMode());
        provider.setSelection(0);
        run.idle(200);
        assertEquals(4, run.app.getLocationMode());
    }

    @Test
    public void signalIsGradedByNetworkAccuracyAgeAndWork() {
        Context app = RuntimeEnvironment.getApplication();
        // fresh is one second old and stale three minutes old, both in milliseconds.
        long fresh = System.currentTimeMillis() - 1000, stale = System.currentTimeMillis() - 3 * 60 * 1000;
        // At work, accuracies of 50, 300 and 800 grade as good, weak and failed; an accuracy of 0
        // also grades as failed.
        int good = SignalState.getShowState(app, 50, fresh, true);
        int weak = SignalState.getShowState(app, 300, fresh, true);
        int poor = SignalState.getShowState(app, 800, fresh, true);
        assertEquals("网络及位置信息正常", SignalState.getStateString(good, true));
        assertEquals("位置信息精度较弱", SignalState.getStateString(weak, true));
        assertEquals("获取位置信息失败,请检查位置信息权限或手动更新", SignalState.getStateString(poor, true));
        assertEquals("no fix is no good signal", "获取位置信息失败,请检查位置信息权限或手动更新",
                SignalState.getStateString(SignalState.getShowState(app, 0, fresh, true), true));
        // At work a three-minute-old reading is out of date even at accuracy 50, while off work
        // the same reading still grades as good.
        assertEquals("位置信息过期,请尝试手动更新",
                SignalState.getStateString(SignalState.getShowState(app, 50, stale, true), true));
        assertEquals("网络及位置信息正常",
                SignalState.getStateString(SignalState.getShowState(app, 50, stale, false), false));
        // Off work, an accuracy of 800 gives a failure text worded differently from the one at
        // work.
        assertEquals("获取位置信息失败,请检查位置信息权限或网络信号",
                SignalState.getStateString(SignalState.getShowState(app, 800, fresh, false), false));

        // With no active network the state is 0, even for a fresh reading of accuracy 50.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(0, SignalState.getShowState(app, 50, fresh, true));
    }
}
