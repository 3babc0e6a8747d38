/*
 * Checks handleError's return value and side effects for each kind of server answer. It returns 0
 * with no effect when error is 0 or absent, and 2 with a login dialog for 30001. It returns 1 with
 * a broadcast for the work-state codes 30041 and 30045, and 1 otherwise, with a toast only when
 * showMsg is true. Robolectric's shadow application records toasts, broadcasts and started
 * activities, so each branch's effects can be read back.
 */
package com.oblanix.tasker.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.oblanix.tasker.receiver.ActivityBroadcastReceiver;
import com.oblanix.tasker.ui.activity.MutiLoginDialogActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The branches of ResponseErrorHander.handleError that the screens rely on. */
@RunWith(RobolectricTestRunner.class)
public class ResponseErrorHanderTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Lets each test pass the answer as JSON text. showMsg is the flag that decides whether a
     * plain error's err_msg is toasted.
     */
    private int handle(String json, boolean showMsg) throws Exception {
        return ResponseErrorHander.handleError(new JSONObject(json), app, showMsg);
    }

    /**
     * Broadcasts the application has sent during this test, as recorded by the shadow.
     */
    private List<Intent> broadcasts() {
        return shadowOf(app).getBroadcastIntents();
    }

    @Test
    public void noErrorReturnsZeroAndDoesNothing() throws Exception {
        assertEquals(0, handle("{\"error\":0,\"err_msg\":\"ok\"}", true));
        // An answer with no error field at all counts as success, the same as error 0.
        assertEquals(0, handle("{\"data\":{}}", true));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(broadcasts().isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void sessionErrorOpensTheLoginDialogAndReturnsTwo() throws Exception {
        assertEquals(2, handle("{\"error\":30001,\"err_msg\":\"Log in again\"}", true));
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(MutiLoginDialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals("Log in again", dialog.getStringExtra("err_msg"));
        // Starting an activity from the application context rather than an activity needs
        // FLAG_ACTIVITY_NEW_TASK, so the handler must set it.
        assertTrue((dialog.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void workStateErrorsGoToTheScreensAsBroadcast() throws Exception {
        // the receivers show a dialog for this one, so no toast
        assertEquals(1, handle("{\"error\":30041,\"err_msg\":\"Working elsewhere\"}", true));
        assertNull(ShadowToast.getTextOfLatestToast());
        // off work: the receivers only switch the button, so the message is shown here
        assertEquals(1, handle("{\"error\":30045,\"err_msg\":\"Off work\"}", true));
        assertEquals("Off work", ShadowToast.getTextOfLatestToast());
        // Both work-state codes were broadcast, so there are two intents. The second carries 30045
        // and its message for the screens' receivers.
        assertEquals(2, broadcasts().size());
        Intent last = broadcasts().get(1);
        assertEquals(ActivityBroadcastReceiver.ACTION_GET_RESPONSE_ERROR, last.getAction());
        assertEquals(30045, last.getIntExtra("error", 0));
        assertEquals("Off work", last.getStringExtra("err_msg"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void otherErrorsReturnOneAndShowTheMessageOnlyWhenAsked() throws Exception {
        // The same code 10002 returns 1 either way. Only the call with showMsg true shows err_msg
        // as a toast, and neither call broadcasts.
        assertEquals(1, handle("{\"error\":10002,\"err_msg\":\"Wrong code\"}", false));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(1, handle("{\"error\":10002,\"err_msg\":\"Wrong code\"}", true));
        assertEquals("Wrong code", ShadowToast.getTextOfLatestToast());
        assertTrue(broadcasts().isEmpty());
    }
}
