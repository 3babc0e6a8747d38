/*
 * Receives XGPush events and routes them onward. Shown notifications, clicked notification
 * payloads and pass-through messages go to a MessagingHandler owned by this receiver instance. A
 * successful registration sends its token to the server through a separate MessagingHandler.
 * Unregister and tag results only build a status text, log it and hand it to show, whose body is
 * empty. Clicks are forwarded only when the notification was not cleared and carries custom
 * content.
 */
package com.oblanix.messaging.xg;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.oblanix.messaging.MessagingHandler;
import com.oblanix.tasker.receiver.ActivityBroadcastReceiver;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

public class XGMessageReceiver extends XGPushBaseReceiver {
    public static final String LogTag = "TPushReceiver";
    private static CharSequence TICKERTEXT="BB.TO";
    private final String file_path = "testDistributeBooking.json";
    private Intent intent = new Intent(ActivityBroadcastReceiver.ACTION_BUY_USER_CONFIRM_PRICE);
    /**
     * Created in the constructor, so each receiver instance has its own handler.
     */
    private MessagingHandler mMessagingHandler ;

    public XGMessageReceiver() {
        mMessagingHandler = new MessagingHandler();
    }

    private void show(Context context, String text) {
    }
    // 通知展示
    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt) {
        // With a null context or result the handler is not notified.
        if (context == null || notifiShowedRlt == null) {
            return;
        }

        Log.d("KM", "XG收到通知");
        // Passes the title, an empty string and the custom key-value content to the handler.
        mMessagingHandler.onNotifictionReceive(context, notifiShowedRlt.getTitle(), "", notifiShowedRlt.getCustomContent());
    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        if (context == null) {
            return;
        }
        String text = "";
        // Error code 0 means success; any other code is appended to the failure text, e.g. 5 gives
        // the failure text followed by 5.
        if (errorCode == 0) {
            text = "反注册成功";
        } else {
            text = "反注册失败" + errorCode;
        }
        Log.d(LogTag, text);
        show(context, text);

    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        String text = "";
        // The tag name is quoted in both texts, and the error code is added only on failure.
        if (errorCode == 0) {
            text = "\"" + tagName + "\"设置成功";
        } else {
            text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
        }
        Log.d(LogTag, text);
        show(context, text);

    }

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == 0) {
            text = "\"" + tagName + "\"删除成功";
        } else {
            text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
        }
        Log.d(LogTag, text);
        show(context, text);

    }

    // 通知点击回调 actionType=2为该消息被清除，actionType=0为该消息被点击
    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
        if (context == null || message == null) {
            return;
        }
        String text = "";
        // Action types other than 0 and 2 leave text empty, yet such clicks still reach the
        // handler below when they carry custom content.
        if (message.getActionType() == 0L) {
            // 通知在通知栏被点击
            text = "通知被打开 :" + message;
        } else if (message.getActionType() == 2L) {
            // 通知被清除
            text = "通知被清除 :" + message;
        }
        // 获取自定义key-value
        String customContent = message.getCustomContent();
        // Skipped for cleared notifications; null or empty custom content is
        // skipped.
        if (message.getActionType() != 2L && customContent != null && customContent.length() != 0) {
            mMessagingHandler.onNotifictionClickHandleXG(context, customContent);
        }
        Log.d(LogTag, text);
    }
    // 注册成功后将token上传服务器
    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
        if (context == null || message == null) {
            return;
        }
        String text = "";
        if (errorCode == 0) {
            text = message + "注册成功";

            // Only a successful registration sends its token, and it uses a new MessagingHandler
            // rather than the field.
            String token = message.getToken();
            MessagingHandler mh = new MessagingHandler();
            mh.sendTokenServer(context, token);
        } else {
            text = message + "注册失败，错误码：" + errorCode;
        }
        Log.d(LogTag, text);
    }

    // 消息透传回调
    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        // There is no null check here, so message must be non-null because toString is called on
        // it first.
        String text = "收到消息:" + message.toString();
        Log.d("KM", "XG收到消息");
        String strTitle = message.getContent();
        String strCustomContent = message.getCustomContent();
        // Only the custom content reaches the handler.
        mMessagingHandler.onMessageReceive(context, strCustomContent);
    }
}
