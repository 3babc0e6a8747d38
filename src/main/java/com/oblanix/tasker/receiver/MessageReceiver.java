/*
 * Receives XG push callbacks and turns them into app actions. A text message with no custom
 * content is matched as a plain command. With custom JSON, and only while the user is logged in,
 * the message is routed by its keys and action. A location-update action starts AlarmProcessUtils.
 * An order_id message becomes an appointment reminder, a distribution screen or an order-status
 * update. A group_id message becomes a booking distribution. A notification click may open a
 * WebViewActivity, a shown notification broadcasts badge counts, and registration and tag results
 * are logged.
 */
package com.oblanix.tasker.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.tasker.KMApplication;
import com.oblanix.tasker.KMMainActivity;
import com.oblanix.tasker.R;
import com.oblanix.tasker.commclass.OrderDistributeCache;
import com.oblanix.tasker.commclass.OrderRobbingCache;
import com.oblanix.tasker.commclass.OrderRobbingDistribute;
import com.oblanix.tasker.common.KMLog;
import com.oblanix.tasker.common.sysUtils;
import com.oblanix.tasker.config.OrderState;
import com.oblanix.tasker.network.Entity.DistributeArrayOrder;
import com.oblanix.tasker.network.Entity.DistributeOrder;
import com.oblanix.tasker.network.Entity.PushContent;
import com.oblanix.tasker.service.AlarmProcessUtils;
import com.oblanix.tasker.ui.activity.RobbingActivity;
import com.oblanix.tasker.ui.activity.WebViewActivity;
import com.oblanix.tasker.ui.view.NoticeIcon;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiver extends XGPushBaseReceiver {
    public static final String LogTag = "TPushReceiver";
    /**
     * Asset file name read by getDistribute for the "testBookingOrders" command.
     */
    private final String file_path = "testDistributeBooking.json";

    /**
     * Ticker text used by the notifications that showMsg posts.
     */
    private static CharSequence TICKERTEXT = "BB.TO";
    /**
     * One intent instance is reused by orderActionConfirm for every broadcast to the working
     * screen; its extras persist between pushes and are overwritten because all three keys are set
     * each time.
     */
    private Intent intent = new Intent("com.oblanix.tasker.BUY_USER_CONFIRM_PRICE");

    @Override
    public void onNotifactionClickedResult(Context context,
            XGPushClickedResult message) {
        if (context == null || message == null) {
            return;
        }

        String text = "";
        // Action type 0 is a click and 2 is a clear; any other type leaves text empty, and the
        // empty string is still logged at the end.
        if (message.getActionType() == 0L) {
            // 通知在通知栏被点击啦。。。。。
            // APP自己处理点击的相关动作
            text = "通知被打开 :" + message;
        } else if (message.getActionType() == 2L) {
            // 通知被清除啦。。。。
            // APP自己处理通知被清除后的相关动作
            text = "通知被清除 :" + message;
        }

        //获取自定义key-value
        String customContent = message.getCustomContent();
        // A page opens only when url and type are both present and type is 0, and not for a
        // cleared notification. A non-numeric type throws JSONException, which the catch below handles.
        if (message.getActionType() != 2L && customContent != null && customContent.length() != 0) {
            try {
                JSONObject obj = new JSONObject(customContent);
                //判断是否包含某个key
                if (!obj.isNull("url") && !obj.isNull("type") && obj.getInt("type") == 0) {
                    //获取具体的value
                    String value = obj.getString("url");
                    // Any value starting with "http://" or "https://" is taken as absolute. Otherwise the web
                    // domain is prefixed, so "/notice/1" becomes domain + "/notice/1".
                    if (!value.regionMatches(true, 0, "http://", 0, 7)
                            && !value.regionMatches(true, 0, "https://", 0, 8)) {
                        value = KMApplication.getInstance().getWebDomain() + value;
                    }
                    // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
                    // application context, not from an activity.
                    Intent intent = new Intent(context.getApplicationContext(), WebViewActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The session token is attached only when the final URL's host equals the web
                    // domain's host and the scheme is http or https, so links to other hosts open
                    // without it.
                    if (isWebDomainUrl(value)) {
                        intent.putExtra("token", KMApplication.getInstance().getToken());
                    }
                    intent.putExtra("url", value);
                    intent.putExtra("title", context.getString(R.string.title_notice));
                    context.getApplicationContext().startActivity(intent);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Log.d(LogTag, text);
    }

    @Override
    public void onNotifactionShowedResult(Context context,
            XGPushShowedResult notifiShowedRlt) {
        // Only notifications that carry custom JSON are examined; missing or empty custom content
        // returns at once.
        if (context == null || notifiShowedRlt == null || TextUtils.isEmpty(notifiShowedRlt.getCustomContent())) {
            return;
        }
        try {
            JSONObject obj = new JSONObject(notifiShowedRlt.getCustomContent());
            //判断是否包含某个key
            if(!obj.isNull("url") && !obj.isNull("num") && obj.getInt("type")==0) {
                Intent intent = new Intent(NoticeIcon.NOTICE_ICON_REFREASH);
                intent.putExtra("num", obj.getInt("num"));
                context.sendBroadcast(intent);
            }
            // A type 1 payload refreshes the record icon instead; getInt("num") throws if num is
            // missing, and then no broadcast is sent.
            if(!obj.isNull("type") && obj.getInt("type")==1) {
                Intent intent = new Intent(NoticeIcon.RECORD_ICON_REFREASH);
                intent.putExtra("num", obj.getInt("num"));
                context.sendBroadcast(intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        if (context == null) {
            return;
        }
        String text = "";
        // Error code 0 means the unregister call succeeded; any other code is appended to the
        // failure text.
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
        if (errorCode == 0) {
            // For tag "vip" and error code 0 the text is "vip" in quotes followed by the success
            // words; a failure appends the error code.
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

    private void show(Context context, String text) {
    }

    /**
     * Hosts are compared case-insensitively, and the web domain's own scheme is not compared. A
     * URL with no host, such as a relative path, gives false. A null web domain becomes the text
     * "null", whose parsed host is null, so no URL matches then.
     */
    private static boolean isWebDomainUrl(String url) {
        Uri target = Uri.parse(url);
        Uri base = Uri.parse(String.valueOf(KMApplication.getInstance().getWebDomain()));
        String scheme = target.getScheme();
        String host = target.getHost();
        return host != null && host.equalsIgnoreCase(base.getHost())
                && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme));
    }

    /**
     * 用于接收token
     * 
     * @param context
     *            上下文
     * @param errorCode
     *            错误码。0表示从推送服务器注册成功
     * @param message
     *            注册结果,详细信息见{@link com.tencent.android.tpush.XGPushRegisterResult}
     */
    @Override
    public void onRegisterResult(Context context, int errorCode,
            XGPushRegisterResult message) {
        if (context == null || message == null) {
            return;
        }
        String text = "";
        // Error code 0 means the push server registered the device; otherwise the code is added to
        // the logged text.
        if (errorCode == 0) {
            text = message + "注册成功";
            // 在这里拿token
            message.getToken();
        } else {
            text = message + "注册失败，错误码：" + errorCode;
        }
        Log.d(LogTag, text);
    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        // 获取消息内容
        String text = "收到消息:"+message.toString();
        Log.d("KM", "xg process:" +android.os.Process.myPid()+" thread:"+android.os.Process.myTid());
        // The plain content serves as a command name; the custom content carries the JSON that
        // drives routing.
        String strContext = message.getContent();
        String strCustomContent = message.getCustomContent();
        // The cast requires the application context to be KMApplication.
        KMApplication app = (KMApplication)context.getApplicationContext();
        // A push without custom JSON is handled as a command matched on its text in
        // testDistribute, with no login check.
        if (strCustomContent == null || strCustomContent.length() == 0) {
            testDistribute(context, strContext);
        } else {
            sysUtils.getFormatTime().toString();
            // While logged out, every push that has custom content is dropped after it is logged.
            if (!app.getLoginStatus()) {
                KMLog.e("过滤推送:" + strCustomContent.toString());
                return;
            } else {
                try {
                    JSONObject obj = new JSONObject(strCustomContent);
                    // optString with a default keeps a missing action from throwing here; the
                    // getString further down does throw for it, and the catch absorbs that.
                    String actionT = obj.optString("action", "");
                    // A location-update action returns before any order handling, even if the JSON
                    // also carries order_id.
                    if (actionT.equals(OrderState.TASKER_UPDATE_INACTION)) {
                        // location update request
                        if (app != null) {
                            KMLog.e("xg update lbs request");
                            AlarmProcessUtils.start(context);
                        }
                        return;
                    }
                    // order_id is checked first, so a message carrying both order_id and group_id
                    // is handled as a single order.
                    if (!obj.isNull("order_id")) {//单个订单
                        // Appointment reminders are handled even while the tasker is offline;
                        // every other single-order action needs getOnlineStatus to be true.
                        if (obj.optString("action", "").equals("order_appointment_remind")) {
                            orderRemind(context);
                        } else if (app.getOnlineStatus()) {
                            PushContent.parse(obj);
                            String action = obj.getString("action");
                            // A distribute action opens the dispatch flow; any other action goes
                            // to orderActionConfirm, which acts only on four confirmation actions.
                            if (action.equals(OrderState.ACTION_DISTRIBUTE)) {
                                distributeHandler(context, obj);
                            } else {
                                orderActionConfirm(context, obj);
                            }
                        }
                    } else if (!obj.isNull("group_id")) {//预约单
                        bookingDistribute(context, obj);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads the whole asset file line by line into one string, without line breaks, and parses it.
     * Any read, encoding or parse failure is printed, and null is returned.
     */
    public JSONObject getDistribute (Context context) {
        JSONObject jsonData = null;
        String jString = null;
        StringBuilder buf = new StringBuilder(); //put json file's datum to buf
        InputStream json;
        try {
            json = context.getAssets().open(file_path);
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(json, "UTF-8")
            );
            String str = null;
            while ((str = in.readLine()) != null) {
                buf.append(str);
            }
            in.close();
            jString = buf.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (jString != null) {
            try {
                jsonData = new JSONObject(jString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonData;
    }

    /**
     * Routes a single-order distribute push by distribute mode. Mode "0" shows the order unless
     * its id is already in the per-user history cache. Mode "1" adds the order to the robbing
     * cache, alerts the user and reports delivery. Any other mode does nothing.
     */
    private void distributeHandler(Context context, JSONObject obj) throws JSONException {
        if (KMApplication.getInstance() != null) {
            DistributeOrder distrib = DistributeOrder.parse(obj);
            if (distrib.getDistributeMode().equals("0")) {
                //校验历史单，如果重复就不进行推送
                OrderDistributeCache odc = OrderDistributeCache.getInstance(KMApplication.getInstance(), KMApplication.getInstance().getUserID());
                // The history cache is scoped to the current user id, so an order id already
                // recorded there for this user is skipped and only logged.
                boolean isHistoryDistribute = odc.checkOrderHistoryExist(distrib.getOrderId());
                if (isHistoryDistribute) {
                    Log.d("km", "XG取到重复订单,单号:" + distrib.getOrderId());
                } else {
                    Intent i = new Intent();
                    i.putExtra("sendby", "push");
                    i.putExtra("distributeType", "nomarl");
                    i.putExtra("distributeOrder", distrib);
                    // The activity is named by a string, so renaming or moving
                    // MutiOrderNotificationActivity breaks this launch without a compile error.
                    i.setClassName("com.oblanix.tasker", "com.oblanix.tasker.ui.activity.MutiOrderNotificationActivity");
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                }
            } else if (distrib.getDistributeMode().equals("1")) {
                long curTime = System.currentTimeMillis();
                OrderRobbingCache cache = OrderRobbingCache.getInstance(KMApplication.getInstance());
                // The result of addOrder gates every alert. When it is false nothing is broadcast
                // or opened, but the delivery report below is still sent.
                boolean isSuccess = cache.addOrder(new OrderRobbingDistribute(distrib.getOrderId(), curTime, distrib));
                if (isSuccess) {
                    Intent intent = new Intent(ActivityBroadcastReceiver.ACTION_HAS_NEW_ROBBING_ORDER);
                    if (context == null) {
                        KMApplication.getInstance().sendBroadcast(intent);
                    } else {
                        context.sendBroadcast(intent);
                    }
                    // When RobbingActivity is active, the user gets only a sound and
                    // playVibrator(300); otherwise the notification activity opens with the
                    // robbing type.
                    if (!RobbingActivity.isActive) {
                        Intent i = new Intent();
                        i.putExtra("sendby", "push");
                        i.putExtra("distributeType", "robbing");
                        i.putExtra("distributeOrder", distrib);
                        i.setClassName("com.oblanix.tasker", "com.oblanix.tasker.ui.activity.MutiOrderNotificationActivity");
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);
                    } else {
                        KMApplication.getInstance().playSound(KMApplication.SOUNDTYPE_THREE);
                        KMApplication.getInstance().playVibrator(300);
                    }
                }
                KMApplication app = KMApplication.getInstance();
                // Reports receipt of the order with the current token for every mode "1" push;
                // both listeners ignore the reply and any error.
                app.taskerPushDelivery(distrib.getOrderId(), app.getToken(), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {}
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {}
                });

            }
        }
    }

    /**
     * Handles command strings from pushes without custom JSON. "testBookingOrders" opens the
     * booking screen from the bundled asset's data object. "order_appointment_remind" broadcasts a
     * reminder. Any other content is ignored.
     */
    private void testDistribute(Context context, String content) {
        //interface test
        if (content.equals("testBookingOrders")) {
            JSONObject data = getDistribute(context).optJSONObject("data");
            try {
                DistributeArrayOrder distrib = DistributeArrayOrder.parse(data);
                Intent i = new Intent();
                i.putExtra("sendby", "push");
                i.putExtra("distributeType", "booking");
                i.putExtra("distributeOrder", distrib);
                i.setClassName("com.oblanix.tasker", "com.oblanix.tasker.ui.activity.MutiOrderNotificationActivity");
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (content.equals("order_appointment_remind")) {
            Intent intent = new Intent(ActivityBroadcastReceiver.ACTION_ORDER_APPOINTMENT_REMIND);
            intent.putExtra("action", "order_appointment_remind");
            if (context == null) {
                KMApplication.getInstance().sendBroadcast(intent);
            } else {
                context.sendBroadcast(intent);
            }
            // The system notification is posted only when isWorkingLayout reports false for the
            // app package.
            if (!sysUtils.isWorkingLayout(context, "com.oblanix.tasker")) {
                showMsg("预约单提示", "预约单可以开始工作了, 已帮你自动上班, 请到[我的订单]->[进行中]查看并工作。");
            }
        }
    }

    /**
     * Sends the same reminder as the test command, but always broadcasts through the application
     * instance.
     */
    private void orderRemind(Context context) {
        Intent intent = new Intent(ActivityBroadcastReceiver.ACTION_ORDER_APPOINTMENT_REMIND);
        intent.putExtra("action", "order_appointment_remind");
        KMApplication.getInstance().sendBroadcast(intent);
        if (!sysUtils.isWorkingLayout(context, "com.oblanix.tasker")) {
            showMsg("预约单提示", "预约单可以开始工作了, 已帮你自动上班, 请到[我的订单]->[进行中]查看并工作。");
        }
    }

    /**
     * Only ACTION_DISTRIBUTE opens the booking screen. optString returns an empty string, not
     * null, for a missing action, so such a message is ignored.
     */
    private void bookingDistribute(Context context, JSONObject obj) throws JSONException {
        String action = obj.optString("action");
        if (action != null && action.equals(OrderState.ACTION_DISTRIBUTE)) {
            DistributeArrayOrder distrib = DistributeArrayOrder.parse(obj);
            Intent i = new Intent();
            i.putExtra("sendby", "push");
            i.putExtra("distributeType", "booking");
            i.putExtra("distributeOrder", distrib);
            i.setClassName("com.oblanix.tasker", "com.oblanix.tasker.ui.activity.MutiOrderNotificationActivity");
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }

    private void orderActionConfirm(Context context,JSONObject obj) throws JSONException {
        // getString on order_id, order_type and action throws JSONException if any of them is
        // missing, so nothing is shown for such a message.
        PushContent push = PushContent.parse(obj);
        String orderId = obj.getString("order_id");
        String type = obj.getString("order_type");
        String action = obj.getString("action");
        String content = obj.optString("content","");
        String curOrderId = ((KMApplication)context.getApplicationContext()).getOrderId();
        // Only these four customer-side actions are acted on; ACTION_TASKER_ACCEPT and any other
        // action do nothing.
        if (action.equals(OrderState.ACTION_BUY_USER_CONFIRM_PRICE)
                || action.equals(OrderState.ACTION_SEND_USER_CONFIRM_GOODS)
                || action.equals(OrderState.ACTION_USER_RECEIPT)
                || action.equals(OrderState.ACTION_USER_APPLY_CANCEL)) {
            // If the working screen is in front and shows this same order, the update goes to it
            // as a broadcast. Otherwise the push is stored on the application object and an alert
            // dialog activity opens with the same fields plus the order type.
            if (sysUtils.isWorkingLayout(context, "com.oblanix.tasker.ui.activity.OrderWorkingActivity") && orderId.equals(curOrderId) ) {
                intent.putExtra("orderid", orderId);
                intent.putExtra("action", action);
                intent.putExtra("content", content);
                context.sendBroadcast(intent);
            } else {
                if (KMApplication.getInstance() != null) {
                    KMApplication.getInstance().addPushMessage(push);
                }
                Intent i = new Intent();
                i.putExtra("action", action);
                i.putExtra("orderid", orderId);
                i.putExtra("content", content);
                i.putExtra("type", type);
                i.setClassName("com.oblanix.tasker", "com.oblanix.tasker.ui.activity.AlertDialogActivity");
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        } else if (action.equals(OrderState.ACTION_TASKER_ACCEPT)) {
        }
    }

    /**
     * Posts one system notification that opens KMMainActivity. Notification id 1 and request code
     * 0 with FLAG_CANCEL_CURRENT are used every time, so a new reminder replaces the previous
     * notification and its pending intent instead of stacking. Any exception is printed and
     * swallowed.
     */
    private void showMsg(CharSequence contentTitle, CharSequence contentText){
        try {
            Context contextIntent = KMApplication.getInstance().getApplicationContext();
            Intent notificationIntent = new Intent(contextIntent,
                    KMMainActivity.class);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent contentIntent = PendingIntent.getActivity(contextIntent, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            NotificationManager notificationManager = (NotificationManager) contextIntent
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            long when = System.currentTimeMillis();
            Notification notification = new Notification(R.drawable.app_icon,
                    TICKERTEXT, when);
            notification.setLatestEventInfo(contextIntent, contentTitle,
                    contentText, contentIntent);

            // Assignment makes auto-cancel the only flag, so a tap removes the notification;
            // defaults adds only the system sound.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notification.defaults = Notification.DEFAULT_SOUND;

            notificationManager.notify((int) 1, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void playRing(Context context){
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(context,
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            mp.prepare();
            mp.start();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

}
