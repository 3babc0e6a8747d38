// Stand-in for the Alibaba OpenIM SDK (not served): the IM notification hooks that an app may override.
package com.alibaba.mobileim.aop.custom;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.conversation.YWConversation;

/**
 * Bound with AdviceBinder to NOTIFICATION_POINTCUT; the IM asks it when it posts a notification
 * for a message that arrives in a conversation whose chat page is not showing.
 */
public abstract class IMNotification {

    private final Pointcut mPointcut;

    public IMNotification(Pointcut pointcut) {
        mPointcut = pointcut;
    }

    public Pointcut getPointcut() {
        return mPointcut;
    }

    public boolean needSound(YWConversation conversation) {
        return true;
    }

    public boolean needVibrator(YWConversation conversation) {
        return true;
    }

    /** The Android notification channel to post on (API 26+); null for the IM's own. */
    public String getNotificationChannelId() {
        return null;
    }

    /** The small icon of the notification; 0 for the app's icon. */
    public int getNotificationIconResID() {
        return 0;
    }
}
