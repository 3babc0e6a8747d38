package com.oblanix.tasker;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.oblanix.tasker.ui.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (README): starts the backend replacement, launches the app as Android would
 * (the Application from the manifest, then the launcher activity) with a GPS fix, follows each
 * screen the app opens, prints its class and visible texts and saves a PNG of it, and stops at the
 * first screen that waits for the user. Not a test of its own: run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        AppRun run = new AppRun();
        File dir = new File(System.getProperty("screens.dir", "target/screens"));
        System.out.println("backend replacement on 127.0.0.1:" + AppRun.server().port());
        Activity screen = run.launchApp();
        for (int n = 1; screen != null; n++) {
            run.idle(1000);
            System.out.println("screen " + n + ": " + screen.getClass().getName());
            for (String text : AppRun.texts(screen)) {
                System.out.println("    " + text);
            }
            File png = new File(dir, n + "-" + screen.getClass().getSimpleName() + ".png");
            AppRun.screenshot(screen, png);
            System.out.println("    saved " + png);
            if (screen instanceof LoginActivity) {
                return;
            }
            screen = run.follow(20000);
        }
        assertNotNull("the app opened no further screen", screen);
    }
}
