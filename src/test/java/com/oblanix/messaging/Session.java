package com.oblanix.messaging;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.oblanix.tasker.AppRun;

/** What the tests of push, IM and analytics share beside AppRun: the user's login, off work; the broadcasts and screens the app asks for. */
public final class Session {

    private Session() {
    }

    /**
     * The seeded tasker logs in from the app's start; returns the main screen, off work. A tasker
     * that the server has at work comes back at work: the user then taps the main screen's work switch.
     */
    public static Activity logIn(AppRun run) {
        Activity main = run.logInToMainScreen();
        if (run.app.getOnlineStatus()) {
            run.switchWork(main);
        }
        return main;
    }

    /** Whether the app has sent a broadcast with this action. */
    public static boolean sent(AppRun run, String action) {
        for (Intent sent : shadowOf(run.app).getBroadcastIntents()) {
            if (action.equals(sent.getAction())) {
                return true;
            }
        }
        return false;
    }

    /** The next screen the app asked for, not brought up; null if none. */
    public static Intent started(AppRun run) {
        return shadowOf(run.app).getNextStartedActivity();
    }
}
