/*
 * Turns incoming push payloads into order alerts, broadcasts and system notifications.
 * onMessageReceive sends a JSON body through receiveHandle, which filters by login and online
 * status and then branches on order_id, group_id, type and action into the distribute, booking,
 * merge and confirm handlers; these update caches, start activities and acknowledge delivery to
 * the server. onNotifictionReceive posts a notification itself only when the FCM provider is
 * selected, and refreshes the badge count for either provider. getNotificationIntent maps a
 * notification's custom JSON to the screen to open, for both the FCM notification and the XG click
 * path. sendTokenServer reports the push token and marks the application as registered on success.
 */
package com.oblanix.messaging;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.tasker.KMApplication;
import com.oblanix.tasker.KMMainActivity;
import com.oblanix.tasker.R;
import com.oblanix.tasker.commclass.OrderDistributeCache;
import com.oblanix.tasker.commclass.OrderMergeDistribute;
import com.oblanix.tasker.commclass.OrderMergeDistributeCache;
import com.oblanix.tasker.commclass.OrderRobbingCache;
import com.oblanix.tasker.commclass.OrderRobbingDistribute;
import com.oblanix.tasker.common.KMLog;
import com.oblanix.tasker.common.SysUtils;
import com.oblanix.tasker.config.OrderState;
import com.oblanix.tasker.network.ApiRequstAction;
import com.oblanix.tasker.network.Entity.DistributeArrayOrder;
import com.oblanix.tasker.network.Entity.DistributeOrder;
import com.oblanix.tasker.network.Entity.MergeDistributeData;
import com.oblanix.tasker.network.Entity.PushContent;
import com.oblanix.tasker.service.AlarmProcessUtils;
import com.oblanix.tasker.ui.activity.AlertDialogActivity;
import com.oblanix.tasker.ui.activity.MergeOrderActivity;
import com.oblanix.tasker.ui.activity.MutiOrderNotificationActivity;
import com.oblanix.tasker.ui.activity.NotificationUserCancelOrderDialogActivity;
import com.oblanix.tasker.ui.activity.OrderWorkingActivity;
import com.oblanix.tasker.ui.activity.Robbing2Activity;
import com.oblanix.tasker.ui.activity.WebViewActivity;
import com.oblanix.tasker.ui.view.NoticeIcon;
import com.oblanix.tasker.receiver.ActivityBroadcastReceiver;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * BBT Messaging Handler .
 *
 * 推送管理
 */
public class MessagingHandler implements InterHandle {

    private static final String TAG = "MessagingHandler";

    /**
     * One instance is reused by every orderActionConfirm broadcast to the working screen; each
     * send overwrites the same three extras (orderid, action, content), so no stale values carry
     * over between calls.
     */
    private Intent intent = new Intent(ActivityBroadcastReceiver.ACTION_BUY_USER_CONFIRM_PRICE);

    @Override
    public void onMessageReceive(Context context, String content) {
        // Message bodies go straight to receiveHandle; unlike notifications, there is no provider
        // check here.
        receiveHandle(context,content);
    }

    @Override
    public void onNotifictionReceive(Context context, String title, String alrtetText, String notifyCustom) {
        // With the default selection (MessagingConfig value 0), this branch is skipped and no
        // notification is posted from here.
        if(MessagingConfig.BBT_SELECT_MESSAGING_CLOUD == MessagingConfig.MESSAGING_CLOUD_PROVIDER_FCM){
            sendNotificationFCM(context,title,alrtetText,notifyCustom);
        }
        // Runs for both providers; only the custom JSON is used, and the title is ignored by
        // notificationReceived.
        notificationReceived(context,title,notifyCustom);
    }

    @Override
    public void sendTokenServer(Context context, final String token) {
        String ver = SysUtils.getVersionName(context.getApplicationContext());
        String device_id = SysUtils.getDeviceId(context.getApplicationContext());

        // Sends the app version, device id, push token and the user's session token; the success
        // listener sets the application's push-registered flag, and the error listener does
        // nothing.
        ApiRequstAction.pushRegister("MessagingHandler", context, ver, device_id, token, KMApplication.getInstance().getToken(),
                registerPushSuccessListener(context), registerPushErrorListener());
    }

    public void onNotifictionClickHandleXG(Context context,String content){
        // Nothing is started when the custom JSON matches no target, because getNotificationIntent
        // then returns null.
        notificationClickHandle(context,content);
    }


    /**
     * 两种渠道的推送,都使用该方法
     */
    private void notificationReceived(Context context, String title, String content) {
        // A null or empty payload is skipped without parsing, so no badge broadcast is sent.
        if(content != null && content.length() > 0 ){
            try {
                JSONObject obj = new JSONObject(content);
                // The badge refresh needs url and num, and type must be 0. If type is missing,
                // getInt throws and the catch swallows it.
                if(!obj.isNull("url") && !obj.isNull("num")){
                    if(obj.getInt("type") == 0){
                        // For example, {"url":"/n","num":3,"type":0} broadcasts num 3 to the
                        // notice icon, but the same payload with type 1 sends nothing.
                        Intent intent = new Intent(NoticeIcon.NOTICE_ICON_REFREASH);
                        intent.putExtra("num", obj.getInt("num"));
                        context.sendBroadcast(intent);
                    }
                }
            } catch (JSONException e) {
                // A parse failure is only printed, and the badge keeps its old count.
                e.printStackTrace();
            }
        }
    }

    private void notificationClickHandle(Context context, String custom) {
        Intent intent = getNotificationIntent(context,custom);
        if(intent != null ){
            // Started from the application context, which works only because every intent
            // getNotificationIntent returns carries FLAG_ACTIVITY_NEW_TASK.
            context.getApplicationContext().startActivity(intent);
        }
    }

    private void receiveHandle(Context context,String content){
        // The application object must be a KMApplication; the cast fails for any other Application
        // class.
        KMApplication app = (KMApplication) context.getApplicationContext();

        // An empty or null body ends handling here, before the login check.
        if(content == null || content.length() == 0){
            testDistribute(context,content);
            return;
        }

        SysUtils.getFormatTime().toString();

        // Logged-out users have every non-empty push dropped, including the location-update action
        // checked below.
        if(!app.getLoginStatus()){
            KMLog.e("过滤推送:" + content.toString());
            return;
        }

        try {
            JSONObject j = new JSONObject(content);

            String actionT = j.optString("action","");
            // A location-update request starts AlarmProcessUtils and returns before any order
            // handling, whether or not the user is online.
            if(actionT.equals(OrderState.TASKER_UPDATE_INACTION)){//更新lbs
                if(app != null ){
                    KMLog.e("xg update lbs request");
                    AlarmProcessUtils.start(context);
                }
                return;
            }

            Log.d("xg_push", "get push:" + j.toString() );

            // A payload with order_id is a single order; one with group_id and no order_id is a
            // group order; a payload with neither is ignored.
            if(!j.isNull("order_id")){
                //我的订单提醒
                String action1 = j.optString("action", "");
                // Appointment reminders are handled before the online check, so they still arrive
                // when the user is off duty.
                if(action1.equals("order_appointment_remind")) {
                    orderRemind(context);
                    return;
                }

                // 未上班时不处理订单推送
                if(!app.getOnlineStatus()){
                    return;
                }
                PushContent.parse(j);
                // Uses getString, so a payload that has order_id but no action throws and ends in
                // the catch below.
                String action = j.getString("action");

                //订单分配
                if(action.equals(OrderState.ACTION_DISTRIBUTE)) {
                    // Any action other than distribute goes to orderActionConfirm, which acts only
                    // on its four listed user actions.
                    distributeHandler(context, j);
                } else {
                    //用户二次确认 ,用户回复了充值,用户发货二次确认
                    orderActionConfirm(context, j);
                }
            } else {
                if(!j.isNull("group_id")) {

                    // The action key is required here, even though the branch below checks type
                    // before action.
                    String action = j.getString("action");

                    // Type is checked first: a type 1 payload with the cancel action goes to
                    // bookingDistribute, which ignores it because the action is not distribute.
                    if (1 == j.optInt("type", 0)) {//预约单
                        bookingDistribute(context, j);
                    } else if (action.equals("merchant_group_user_apply_cancel")) {//合单
                        mergeOrderActionConfirm(context, j);
                    } else {
                        mergeDistribute(context, j);
                    }
                }
            }

        } catch (JSONException e) {
            // A malformed payload or a missing required key stops all further handling of this
            // push.
            e.printStackTrace();
        }
    }


    /**
     * 预约单开工提醒
     * @param context
     */
    private void orderRemind(Context context) {
        Intent intent = new Intent(ActivityBroadcastReceiver.ACTION_ORDER_APPOINTMENT_REMIND);
        intent.putExtra("action", "order_appointment_remind");
        // The in-app reminder broadcast is sent every time; the system notification below is added
        // only in some cases.
        KMApplication.getInstance().sendBroadcast(intent);

        boolean isTopActivity = SysUtils.isWorkingLayout(context, "com.oblanix.tasker");

        // The notification is posted only when SysUtils.isWorkingLayout returns false for the app
        // package; the null PendingIntent makes sendNofication open KMMainActivity on tap.
        if (!isTopActivity){
            sendNofication(context,context.getString(R.string.appointment_tips),"预约单可以开始工作了, 已帮你自动上班, 请到[我的订单]->[进行中]查看并工作。",null);
        }
    }

    /**
     * Opens the multi-order screen with distributeType "booking" for distribute actions only.
     * FLAG_ACTIVITY_NEW_TASK is required because Android rejects activity starts from a
     * non-activity context without it.
     */
    private void bookingDistribute(Context context, JSONObject j) throws JSONException {
        String action = j.optString("action");

        if(action != null && action.equals(OrderState.ACTION_DISTRIBUTE)) {
            DistributeArrayOrder distrib = DistributeArrayOrder.parse(j);
            Intent i = new Intent(context, MutiOrderNotificationActivity.class);
            i.putExtra("sendby", "push");
            i.putExtra("distributeType", "booking");
            i.putExtra("distributeOrder", distrib);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }

    private void mergeDistribute(Context context, JSONObject j) throws JSONException {
        String action = j.optString("action");

        if(action != null && action.equals(OrderState.ACTION_DISTRIBUTE)) {
            MergeDistributeData distrib = MergeDistributeData.parse(j);
            long curTime = System.currentTimeMillis();
            OrderMergeDistributeCache cache = OrderMergeDistributeCache.getInstance(KMApplication.getInstance());
            // The cache entry is keyed by group id and stamped with the current time. When
            // addOrder returns false, nothing else happens: no screen, no sound and no delivery
            // acknowledgment.
            boolean isSuccess = cache.addOrder(new OrderMergeDistribute(distrib.getGroupId(), curTime, distrib));
            if(isSuccess){
                // When the robbing list screen is not active, the notification screen opens; when
                // it is active, the list is told by broadcast to refresh, and sound and vibration
                // are played here.
                if(!Robbing2Activity.isActive){
                    Intent i = new Intent(context, MutiOrderNotificationActivity.class);
                    i.putExtra("sendby", "push");
                    i.putExtra("distributeType", "merge");
                    i.putExtra("distributeOrder", distrib);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                }else{
                    //有新合并订单补到时,因为有Notification存在所以声音控制放到这
                    Intent intent = new Intent(ActivityBroadcastReceiver.ACTION_HAS_NEW_ROBBING_MERGE_ORDER);
                    if(context == null)
                        KMApplication.getInstance().sendBroadcast(intent);
                    else context.sendBroadcast(intent);
                    KMApplication.playSound(KMApplication.SOUNDTYPE_THREE);
                    KMApplication.playVibrator(300);
                }

                KMApplication app = KMApplication.getInstance();

                // Acknowledges delivery of the group to the server with the session token; both
                // listeners are empty, so the result is ignored.
                ApiRequstAction.taskerGroupOrderPushDelivery("MessagingHandler", context, distrib.getGroupId(), app.getToken(),new Response.Listener<JSONObject>(){
                    @Override
                    public void onResponse(JSONObject response) {
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });

            }
        }
    }

    private void orderActionConfirm(Context context, JSONObject j) throws JSONException {
        PushContent push = PushContent.parse(j);
        // The keys order_id, order_type and action are required; if any is missing, a
        // JSONException goes back to receiveHandle's catch.
        String orderId = j.getString("order_id");
        String type = j.getString("order_type");
        String action = j.getString("action");
        String content1 = j.optString("content", "");
        String curOrderId = ((KMApplication) context.getApplicationContext()).getOrderId();
        // For these four actions, the push becomes either a broadcast or a dialog; other actions
        // lead to neither.
        if (action.equals(OrderState.ACTION_BUY_USER_CONFIRM_PRICE) ||
                action.equals(OrderState.ACTION_SEND_USER_CONFIRM_GOODS) ||
                action.equals(OrderState.ACTION_USER_RECEIPT) ||
                action.equals(OrderState.ACTION_USER_APPLY_CANCEL)) {

            if (SysUtils.isWorkingLayout(context, "ui.activity.OrderWorkingActivity")) {
                // A broadcast is sent only when the working screen shows this same order. For
                // example, with order 123 open, a push for 123 is broadcast and returns, while a
                // push for 456 is stored and opens a dialog.
                if (orderId.equals(curOrderId)) {
                    intent.putExtra("orderid", orderId);
                    intent.putExtra("action", action);
                    intent.putExtra("content", content1);
                    context.sendBroadcast(intent);
                    return;
                }
            }

            if (KMApplication.getInstance() != null) {
                // The push is stored in the application before the dialog activity starts.
                KMApplication.getInstance().addPushMessage(push);
            }
            Intent i = new Intent(context, AlertDialogActivity.class);
            i.putExtra("action", action);
            i.putExtra("orderid", orderId);
            i.putExtra("content", content1);
            i.putExtra("type", type);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } else if (action.equals(OrderState.ACTION_TASKER_ACCEPT)) {
        }
    }

    /**
     * 合并订单用户操作判断(跟单个订单有区别，请区别处理)(已有用户申请取消)
     * @param context
     * @param j
     */
    private void mergeOrderActionConfirm(Context context, JSONObject j) throws JSONException {

        PushContent.parse(j);
        // Group pushes use order_group_id and group_type instead of order_id and order_type; both
        // keys are required.
        String group_order_id = j.getString("order_group_id");
        String type = j.getString("group_type");
        String action = j.getString("action");
        String content1 = j.optString("content", "");
        ((KMApplication) context.getApplicationContext()).getOrderId();

        // receiveHandle calls this method only for this action, so on that path the check always
        // passes.
        if (action.equals("merchant_group_user_apply_cancel")) {
            Intent i = new Intent(context, NotificationUserCancelOrderDialogActivity.class);
            i.putExtra("action", action);
            i.putExtra("order_group_id", group_order_id);
            i.putExtra("content", content1);
            i.putExtra("type", type);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }

    }

    /**
     * Posts a system notification that opens pintent, or KMMainActivity when pintent is null.
     * Every call uses notification id 200, so a new notification replaces the previous one instead
     * of stacking.
     */
    public void sendNofication(Context context, CharSequence title, CharSequence content, PendingIntent pintent) {
        Context appContext = context.getApplicationContext();

        PendingIntent contentIntent = null;
        if (pintent == null) {
            Intent notificationIntent = new Intent(appContext, KMMainActivity.class);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 0 with FLAG_CANCEL_CURRENT cancels any existing matching PendingIntent
            // before a new one is made. Matching ignores extras, so an older notification's tap
            // target stops working.
            contentIntent = PendingIntent.getActivity(appContext, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            contentIntent = pintent;
        }

        NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification.Builder.build() needs API 16, so older devices use NotificationCompat.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            // DEFAULT_ALL turns on the default sound, vibration and lights, and maximum priority
            // asks for the most prominent display.
            Notification notification = new NotificationCompat.Builder(appContext).setSmallIcon(R.drawable.app_icon).setContentTitle(title).setContentText(content).setContentIntent(contentIntent).setDefaults(Notification.DEFAULT_ALL).setPriority(NotificationCompat.PRIORITY_MAX).build();
            notificationManager.notify(200, notification);
        } else {
            Notification notification = new Notification.Builder(appContext).setSmallIcon(R.drawable.app_icon).setContentTitle(title).setContentText(content).setContentIntent(contentIntent).setDefaults(Notification.DEFAULT_ALL).setPriority(Notification.PRIORITY_MAX).build();
            notificationManager.notify(200, notification);
        }
    }


    private void playRing(Context context) {
        MediaPlayer mp = new MediaPlayer();

        try {
            mp.setDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            mp.prepare();
            mp.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private void distributeHandler(Context context, JSONObject j) throws JSONException {
        if( KMApplication.getInstance() != null ){
            // Mode "0" is a normal assignment and mode "1" is a robbing order; any other mode is
            // parsed and then ignored.
            DistributeOrder distrib = DistributeOrder.parse(j);

            if(distrib.getDistributeMode().equals("0")) { //普通订单

                OrderDistributeCache odc = OrderDistributeCache.getInstance(KMApplication.getInstance(), KMApplication.getInstance().getUserID());
                // The history cache is per user id; an order it already lists is only logged, so a
                // repeated push does not reopen the screen.
                boolean isHistoryDistribute = odc.checkOrderHistoryExist(distrib.getOrderId());

                if(isHistoryDistribute){
                    Log.d("km","XG取到重复订单,单号:"+ distrib.getOrderId());
                }else {
                    Intent i = new Intent(context, MutiOrderNotificationActivity.class);
                    i.putExtra("sendby", "push");
                    i.putExtra("distributeType", "nomarl");
                    i.putExtra("distributeOrder", distrib);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                }

            } else if(distrib.getDistributeMode().equals("1")) { //抢单订单
                long curTime = System.currentTimeMillis();
                OrderRobbingCache cache = OrderRobbingCache.getInstance(KMApplication.getInstance());
                // The robbing cache entry is keyed by order id and the current time; a false
                // return skips the broadcast, the screen and the sound.
                boolean isSuccess =  cache.addOrder(new OrderRobbingDistribute(distrib.getOrderId(),curTime,distrib));

                if(isSuccess){
                    //为了刷新列表之用
                    Intent intent = new Intent(ActivityBroadcastReceiver.ACTION_HAS_NEW_ROBBING_ORDER);
                    // The refresh broadcast is sent before the screen decision, so an open list
                    // updates whether or not the notification screen is shown.
                    if(context == null)
                        KMApplication.getInstance().sendBroadcast(intent);
                    else context.sendBroadcast(intent);

                    if(!Robbing2Activity.isActive){
                        Intent i = new Intent(context, MutiOrderNotificationActivity.class);
                        i.putExtra("sendby", "push");
                        i.putExtra("distributeType", "robbing");
                        i.putExtra("distributeOrder", distrib);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);
                    }else{
                        //有新抢单订单仅到时,因为无Notification所以控制放到这
                        KMApplication.playSound(KMApplication.SOUNDTYPE_THREE);
                        KMApplication.playVibrator(300);
                    }
                }
                KMApplication app = KMApplication.getInstance();
                // Unlike the merge path, this delivery acknowledgment is sent even when addOrder
                // returns false; both listeners are empty.
                ApiRequstAction.taskerPushDelivery("MessagingHandler", context, distrib.getOrderId(), app.getToken(),new Response.Listener<JSONObject>(){
                    @Override
                    public void onResponse(JSONObject response) {
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
            }

        }
    }

    private void testDistribute(Context context, String content) {
    }


    /**
     * 发送fcm通知
     *
     * @param context
     * @param title
     * @param alrtetText
     * @param notifyCustom
     */
    public void sendNotificationFCM(Context context, String title, String alrtetText, String notifyCustom) {

        // The tap target comes from the custom JSON, or KMMainActivity when no target matches;
        // CLEAR_TOP is added in both cases.
        Intent notificationIntent = getNotificationIntent(context, notifyCustom);
        if(notificationIntent == null){
            notificationIntent = new Intent(context, KMMainActivity.class);
        }
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Shares request code 0 and FLAG_CANCEL_CURRENT with sendNofication's default intent, and
        // the result is posted under notification id 200.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        sendNofication(context, title, alrtetText, contentIntent);
    }

    /**
     * Returns the screen to open for a notification's custom JSON, or null for null, empty or
     * malformed input, or when no rule matches. A web link takes priority over the order rules.
     */
    private Intent getNotificationIntent( Context mContext, String notifyCustom) {
        if(notifyCustom != null ){
            int len = notifyCustom.length();
            try {
                if(len != 0 ){
                    Intent intent = null;
                    JSONObject obj = new JSONObject(notifyCustom);
                    // The isNull checks guard against missing keys only; a non-numeric type makes
                    // getInt throw, and the method returns null.
                    if(!obj.isNull("url") && !obj.isNull("type") && obj.getInt("type") == 0){
                        String value = obj.getString("url");
                        // Any value not starting with "http://" or "https://" is treated as
                        // relative and prefixed. For example, "/notice/1" becomes the web domain
                        // followed by "/notice/1".
                        if(!value.regionMatches(true, 0, "http://", 0, 7)
                                && !value.regionMatches(true, 0, "https://", 0, 8)){
                            value = KMApplication.getInstance().getWebDomain() + value;
                        }
                        intent = new Intent(mContext.getApplicationContext(), WebViewActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The session token is passed only when the link's host matches the
                        // configured web domain; any other site gets an empty string.
                        intent.putExtra("token", isWebDomainUrl(value) ? KMApplication.getInstance().getToken() : "");
                        intent.putExtra("url", value);
                        intent.putExtra("title", mContext.getString(R.string.title_notice));
                        return intent;
                    }
                    //新增通知栏推送
                    if(obj.optInt("notify_type") == 1 && !obj.isNull("order_id")){
                        int order_type = obj.optInt("order_type",0);
                        // order_type 1 opens the single-order screen and 2 opens the merge screen
                        // with the same id as order_group_id; any other value falls through to
                        // null. A missing id becomes "0".
                        if(order_type == 1){ //单个订单
                            intent = new Intent(mContext.getApplicationContext(), OrderWorkingActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("order_id", obj.optString("order_id","0"));
                            return intent;
                        }else if(order_type == 2){//合并订单
                            intent = new Intent(mContext.getApplicationContext(), MergeOrderActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("order_group_id", obj.optString("order_id","0"));
                            return intent;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private static boolean isWebDomainUrl(String url) {
        // Returns false when the url is null or the domain is null or empty.
        String domain = KMApplication.getInstance().getWebDomain();
        if (url == null || domain == null || domain.length() == 0) {
            return false;
        }
        String domainHost = Uri.parse(domain).getHost();
        if (domainHost == null) {
            // When the configured domain has no parsable host, a plain string prefix match is used
            // instead.
            return url.startsWith(domain);
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        // Only http and https links can match; other schemes or relative links give false.
        if (scheme == null || !(scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))) {
            return false;
        }
        // The host is compared ignoring case, and ports and paths are ignored. For example, a
        // domain with the host "Web.Host" matches a url whose host is "web.host", even over plain
        // http.
        return domainHost.equalsIgnoreCase(uri.getHost());
    }

    /**
     * 上报token接口监听
     * @param context
     * @return
     */
    public Response.Listener<JSONObject> registerPushSuccessListener(final Context  context) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonobject) {
                try {
                    // A reply without an error key throws, which is printed, and the registration
                    // flag is not set.
                    String error = jsonobject.getString("error");
                    // Only the string "0" marks registration as done; any other value is only
                    // logged.
                    if(error.equals("0")){

                        ((KMApplication) context.getApplicationContext()).setPushRegister(true);

                        Log.d("register_push", "注册成功!");
                    }else{
                        Log.d("register_push", "注册失败!");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * 上报token错误接口监听
     * @return
     */
    public Response.ErrorListener registerPushErrorListener() {
        // Network and server failures are ignored and do not change the registration flag.
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };
    }

}
