package com.oblanix.tasker.aliim;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMNotification;
import com.alibaba.mobileim.conversation.YWConversation;
import com.oblanix.tasker.KMApplication;
import com.oblanix.tasker.R;

/**
 * IM 通知设置: IM message notifications post on the app's own channel, with the app icon, and
 * sound and vibrate as the app's notification settings say.
 */
public class NotificationInitHelper extends IMNotification {

    private static final String CHANNEL_ID = "tasker_im_message";

    public NotificationInitHelper(Pointcut pointcut) {
        super(pointcut);
    }

    /**
     * Run after each IM kit is made. Creating a channel that exists already changes nothing, so
     * repeated calls are harmless.
     */
    public static void init() {
        KMApplication app = KMApplication.getInstance();
        if (app == null || Build.VERSION.SDK_INT < 26) {
            return;
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    app.getString(R.string.im_notification_channel), NotificationManager.IMPORTANCE_HIGH));
        }
    }

    @Override
    public boolean needSound(YWConversation conversation) {
        return KMApplication.getInstance().getIsSound();
    }

    @Override
    public boolean needVibrator(YWConversation conversation) {
        return KMApplication.getInstance().getIsVibrate();
    }

    @Override
    public String getNotificationChannelId() {
        return CHANNEL_ID;
    }

    @Override
    public int getNotificationIconResID() {
        return R.drawable.app_icon;
    }
}
