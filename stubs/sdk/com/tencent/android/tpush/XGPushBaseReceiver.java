// Stand-in for the Tencent XG push SDK (not served): turns the push broadcasts into the receiver's callbacks.
package com.tencent.android.tpush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * The app's push receiver, declared in the manifest for the two actions below. A broadcast's
 * {@link #EXTRA_TYPE} says what it carries (a PUSH_MESSAGE without one is a text message):
 * <ul>
 * <li>{@link #TYPE_TEXT_MESSAGE}: title, content, custom content → onTextMessage;</li>
 * <li>{@link #TYPE_NOTIFICATION_SHOWED}: the notification is shown (opening or clearing it sends
 * TYPE_NOTIFICATION_CLICKED) → onNotifactionShowedResult;</li>
 * <li>{@link #TYPE_NOTIFICATION_CLICKED}: action type (0 opened, 2 cleared) and the notification's
 * extras → onNotifactionClickedResult;</li>
 * <li>{@link #TYPE_REGISTER}: error code, token → onRegisterResult;
 * {@link #TYPE_UNREGISTER}: error code → onUnregisterResult.</li>
 * </ul>
 */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {

    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
    public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";

    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_CUSTOM_CONTENT = "custom_content";
    public static final String EXTRA_ACTION_TYPE = "action_type";
    public static final String EXTRA_ERROR_CODE = "error_code";
    public static final String EXTRA_TOKEN = "token";

    public static final int TYPE_TEXT_MESSAGE = 1;
    public static final int TYPE_NOTIFICATION_SHOWED = 2;
    public static final int TYPE_NOTIFICATION_CLICKED = 3;
    public static final int TYPE_REGISTER = 4;
    public static final int TYPE_UNREGISTER = 5;

    private static final String CHANNEL_ID = "xg_push";
    private static int sNotificationId;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!ACTION_PUSH_MESSAGE.equals(action) && !ACTION_FEEDBACK.equals(action)) {
            return;
        }
        int type = intent.getIntExtra(EXTRA_TYPE, ACTION_PUSH_MESSAGE.equals(action) ? TYPE_TEXT_MESSAGE : 0);
        String title = intent.getStringExtra(EXTRA_TITLE);
        String content = intent.getStringExtra(EXTRA_CONTENT);
        String custom = intent.getStringExtra(EXTRA_CUSTOM_CONTENT);
        switch (type) {
            case TYPE_TEXT_MESSAGE:
                onTextMessage(context, new XGPushTextMessage(title, content, custom));
                break;
            case TYPE_NOTIFICATION_SHOWED:
                // In this stub the receiver posts the notification itself, with the app's icon and
                // a "Push" channel, when it gets this broadcast. In the XG SDK the push service
                // shows it, and the receiver only hears of it afterwards.
                showNotification(context, title, content, custom);
                onNotifactionShowedResult(context, new XGPushShowedResult(title, content, custom));
                break;
            case TYPE_NOTIFICATION_CLICKED:
                onNotifactionClickedResult(context, new XGPushClickedResult(
                        intent.getLongExtra(EXTRA_ACTION_TYPE, XGPushClickedResult.NOTIFACTION_CLICKED_TYPE),
                        title, content, custom));
                break;
            case TYPE_REGISTER:
                onRegisterResult(context, intent.getIntExtra(EXTRA_ERROR_CODE, 0),
                        new XGPushRegisterResult(intent.getStringExtra(EXTRA_TOKEN)));
                break;
            case TYPE_UNREGISTER:
                onUnregisterResult(context, intent.getIntExtra(EXTRA_ERROR_CODE, 0));
                break;
            default:
                break;
        }
    }

    /** Posts the notification; opening or clearing it comes back as TYPE_NOTIFICATION_CLICKED. */
    private static void showNotification(Context context, String title, String content, String custom) {
        Context app = context.getApplicationContext();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push",
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(app, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(app);
        }
        int id = ++sNotificationId;
        Notification notification = builder.setSmallIcon(app.getApplicationInfo().icon)
                .setContentTitle(title).setContentText(content).setAutoCancel(true)
                .setContentIntent(clickIntent(app, id * 2, XGPushClickedResult.NOTIFACTION_CLICKED_TYPE, title, content, custom))
                .setDeleteIntent(clickIntent(app, id * 2 + 1, XGPushClickedResult.NOTIFACTION_DELETED_TYPE, title, content, custom))
                .build();
        manager.notify(CHANNEL_ID, id, notification);
    }

    private static PendingIntent clickIntent(Context app, int requestCode, long actionType, String title,
            String content, String custom) {
        Intent intent = XGPushManager.feedback(app, TYPE_NOTIFICATION_CLICKED);
        intent.putExtra(EXTRA_ACTION_TYPE, actionType);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_CONTENT, content);
        intent.putExtra(EXTRA_CUSTOM_CONTENT, custom);
        return PendingIntent.getBroadcast(app, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

    public abstract void onUnregisterResult(Context context, int errorCode);

    /**
     * No broadcast handled in this stub's onReceive leads to this callback or to
     * onDeleteTagResult. In the XG SDK they answer setTag and deleteTag calls.
     */
    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult message);
}
