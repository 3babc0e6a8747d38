package com.oblanix.tasker.common;

import android.content.Context;
import android.content.Intent;

import com.oblanix.tasker.receiver.ActivityBroadcastReceiver;
import com.oblanix.tasker.ui.activity.MutiLoginDialogActivity;

import org.json.JSONObject;

/**
 * Handles the error of a server answer {error, err_msg, ...}.
 */
public class ResponseErrorHander {

    /** The session is gone: the token is unknown, expired, or replaced by a login elsewhere. */
    public static final int ERROR_SESSION_INVALID = 30001;
    /** Work-state errors that the ActivityBroadcastReceiver of the screen on top handles. */
    public static final int ERROR_WORK_OTHER_PLACE = 30041;
    public static final int ERROR_WORK_OUT_OF_AREA = 30042;
    public static final int ERROR_WORK_STATE = 30045;
    public static final int ERROR_WORK_CITY = 30058;

    /**
     * Returns 0 when the answer holds no error, 2 when the session is invalid (the tasker is asked
     * to log in again), and 1 for any other error. A work-state error goes to the screens as the
     * GET_RESPONSE_ERROR broadcast; any other message is shown when showMsg is set.
     */
    public static int handleError(JSONObject response, Context context, boolean showMsg) {
        int error = response.optInt("error", 0);
        if (error == 0) {
            return 0;
        }
        String msg = response.optString("err_msg", "");
        KMLog.d("response error " + error + ": " + msg);
        if (error == ERROR_SESSION_INVALID) {
            Intent intent = new Intent(context, MutiLoginDialogActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("err_msg", msg);
            context.startActivity(intent);
            return 2;
        }
        if (error == ERROR_WORK_OTHER_PLACE || error == ERROR_WORK_OUT_OF_AREA || error == ERROR_WORK_STATE
                || error == ERROR_WORK_CITY) {
            Intent intent = new Intent(ActivityBroadcastReceiver.ACTION_GET_RESPONSE_ERROR);
            intent.putExtra("error", error);
            intent.putExtra("err_msg", msg);
            context.sendBroadcast(intent);
            // Only 30045 is taken silently by the receivers; the others show a dialog there.
            if (error != ERROR_WORK_STATE) {
                return 1;
            }
        }
        if (showMsg) {
            ToastMessage.show(context, msg);
        }
        return 1;
    }
}
