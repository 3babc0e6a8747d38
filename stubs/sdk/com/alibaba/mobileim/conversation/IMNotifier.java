// Stand-in for the Alibaba OpenIM SDK (not served): posts the IM's notification of an arrived message.
package com.alibaba.mobileim.conversation;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.aop.custom.IMNotification;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.ui.WxChattingActivity;
import com.alibaba.wxlib.util.SysUtil;

/** Asks the class bound to NOTIFICATION_POINTCUT for sound, vibration, channel and icon. */
final class IMNotifier {

    private static final String DEFAULT_CHANNEL_ID = "im_message";

    private IMNotifier() {
    }

    static void notify(YWConversation conversation, YWMessage message) {
        Application app = SysUtil.getApplication();
        NotificationManager manager = app == null ? null
                : (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        if (manager == null || !(conversation.getConversationBody() instanceof YWP2PConversationBody)) {
            return;
        }
        IMNotification advice = AdviceBinder.newAdvice(PointCutEnum.NOTIFICATION_POINTCUT, IMNotification.class);
        boolean sound = advice == null || advice.needSound(conversation);
        boolean vibrate = advice == null || advice.needVibrator(conversation);
        int icon = advice == null ? 0 : advice.getNotificationIconResID();
        String channel = advice == null ? null : advice.getNotificationChannelId();
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            if (channel == null) {
                channel = DEFAULT_CHANNEL_ID;
                manager.createNotificationChannel(new NotificationChannel(channel, "IM",
                        NotificationManager.IMPORTANCE_DEFAULT));
            }
            builder = new Notification.Builder(app, channel);
        } else {
            builder = new Notification.Builder(app);
        }
        IYWContact contact = ((YWP2PConversationBody) conversation.getConversationBody()).getContact();
        Intent open = WxChattingActivity.intent(app, conversation.getCore().getLoginUserId(),
                conversation.getCore().getAppKey(), contact.getUserId());
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Notification notification = builder.setSmallIcon(icon != 0 ? icon : app.getApplicationInfo().icon)
                .setContentTitle(message.getAuthorUserId())
                .setContentText(message.getContent())
                .setDefaults((sound ? Notification.DEFAULT_SOUND : 0) | (vibrate ? Notification.DEFAULT_VIBRATE : 0))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(app, conversation.getConversationId().hashCode(), open,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build();
        manager.notify(conversation.getConversationId(), 0, notification);
    }
}
