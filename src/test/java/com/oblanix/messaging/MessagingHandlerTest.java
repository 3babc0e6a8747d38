/*
 * Sends XG push broadcasts through AppRun.push to a logged-in app and checks where each one goes.
 * Distribute orders open a window only while online and only once per order, and grab orders join
 * the grab cache. Merged orders join the merge cache, and customer actions reach a dialog or the
 * open working screen. Notification shown, clicked and swiped messages update the notice badge and
 * open pages. Orders are first created on the server with AppRun.orderId, then distribute() builds
 * their payloads. Session.started reads the next requested screen's intent without bringing it up,
 * so null means the push asked for no screen.
 */
package com.oblanix.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.widget.TextView;

import com.oblanix.tasker.AppRun;
import com.oblanix.tasker.R;
import com.oblanix.tasker.commclass.OrderMergeDistributeCache;
import com.oblanix.tasker.commclass.OrderRobbingCache;
import com.oblanix.tasker.ui.activity.AlertDialogActivity;
import com.oblanix.tasker.ui.activity.MergeOrderActivity;
import com.oblanix.tasker.ui.activity.MutiOrderNotificationActivity;
import com.oblanix.tasker.ui.activity.NotificationUserCancelOrderDialogActivity;
import com.oblanix.tasker.ui.activity.OrderWorkingActivity;
import com.oblanix.tasker.ui.activity.WebViewActivity;
import com.tencent.android.tpush.XGPushBaseReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Push messages reaching a logged-in app through XGMessageReceiver, routed by MessagingHandler.
 * The backend replacement has no push channel: each test sends what the push server would carry
 * for orders put in through its admin path.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingHandlerTest {

    @Test
    public void orderPushesOpenTheWindowOnlyWhileOnlineAndOnlyOnce() throws Exception {
        AppRun run = new AppRun();
        Activity main = Session.logIn(run);
        // Creates a real order through /admin/order so that its id exists on the server. Mode "0"
        // is the dispatch that opens the order window.
        String single = AppRun.orderId("name=Flowers");
        run.push(distribute(single, "0", "Flowers"));
        // Session.logIn leaves the tasker off work, so the distribute push must ask for no screen.
        assertNull("offline: no window", Session.started(run));

        // the appointment reminder puts the tasker on duty, even from off duty; the app in front posts no notification
        run.push("{'order_id':'" + single + "','action':'order_appointment_remind'}");
        // The reminder alone puts the tasker on duty and sends the ORDER_APPOINTMENT_REMIND
        // broadcast. The app is in front, so no notification is posted.
        assertTrue(run.app.getOnlineStatus());
        assertTrue(Session.sent(run, "com.oblanix.tasker.ORDER_APPOINTMENT_REMIND"));
        assertTrue(run.notifications().isEmpty());

        run.push(distribute(single, "0", "Flowers"));
        Activity window = run.follow(5000);
        assertTrue(window instanceof MutiOrderNotificationActivity);
        assertTrue(AppRun.texts(window).toString(), AppRun.texts(window).contains("Flowers"));
        run.push(distribute(single, "0", "Flowers"));
        // Pushing an order id that already has a window asks for none.
        assertNull("already shown: no second window", Session.started(run));

        // while the grab screen shows, a grab order only joins its list; elsewhere it opens the window
        main.findViewById(R.id.btn_robbing_order).performClick();
        Activity grab = run.follow(5000);
        String first = AppRun.orderId("name=Cake&mode=1");
        // Mode "1" marks a grab order. With the grab screen showing, the order goes only into
        // OrderRobbingCache.
        run.push(distribute(first, "1", "Cake"));
        assertNull(Session.started(run));
        assertTrue(OrderRobbingCache.getInstance(run.app).checkOrderIsExist(first));
        // The grab screen is paused and stopped. The next grab order still joins the cache, and it
        // also sends HAS_NEW_ROBBING_ORDER and opens a window whose distributeType is "robbing".
        run.leave(grab);
        String second = AppRun.orderId("name=Tea&mode=1");
        run.push(distribute(second, "1", "Tea"));
        assertTrue(OrderRobbingCache.getInstance(run.app).checkOrderIsExist(second));
        assertTrue(Session.sent(run, "com.oblanix.tasker.HAS_NEW_ROBBING_ORDER"));
        assertEquals("robbing", Session.started(run).getStringExtra("distributeType"));

        // a merged order as the push server carries it (its group is not one of the server's)
        String group = "G" + single;
        run.push("{'action':'distribute','group_id':'" + group + "','type':'0','order':["
                + distribute(group + "1", "1", "Drop 1") + "," + distribute(group + "2", "1", "Drop 2")
                + "],'group_detail':{'total_amount':'18','original_service_price':'18','distance':'0.5','title':'2 drops'}}");
        assertTrue(OrderMergeDistributeCache.getInstance(run.app).checkOrderIsExist(group));
        assertEquals("merge", Session.started(run).getStringExtra("distributeType"));
    }

    @Test
    public void customerPushesReachTheWorkingOrderOrADialog() throws Exception {
        AppRun run = new AppRun();
        Activity main = Session.logIn(run);
        // with the app in the background the appointment reminder also posts a notification
        run.pause(main);
        run.push("{'order_id':'0','action':'order_appointment_remind'}");
        assertEquals(run.app.getString(R.string.appointment_tips),
                run.notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        String order = AppRun.orderId("type=1&name=Groceries");
        String confirm = "{'order_id':'" + order + "','order_type':'1','action':'buy_user_confirm_price',"
                + "'content':'The customer confirmed the price'}";

        // With no working screen open, the customer's price confirmation opens AlertDialogActivity
        // for the order. The message is also stored and can be read back through
        // getPushMessage(order).
        run.push(confirm);
        Intent dialog = Session.started(run);
        assertEquals(AlertDialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals(order, dialog.getStringExtra("orderid"));
        assertEquals("buy_user_confirm_price", run.app.getPushMessage(order).getAction());

        // a notification about the order opens it; the customer's answer then goes to that screen
        run.push(XGPushBaseReceiver.TYPE_NOTIFICATION_CLICKED, "{'notify_type':1,'order_type':1,'order_id':'" + order + "'}");
        Activity working = run.follow(5000);
        assertTrue(working instanceof OrderWorkingActivity);
        run.idleUntil(() -> order.equals(run.app.getOrderId()), 5000);
        shadowOf(run.app).clearBroadcastIntents();
        // The same confirmation now asks for no screen and is sent to the working screen as
        // USER_CONFIRM_PRICE.
        run.push(confirm);
        assertNull(Session.started(run));
        assertTrue(Session.sent(run, "com.oblanix.tasker.USER_CONFIRM_PRICE"));

        // A customer's cancel request for a merchant group opens the cancel dialog with the group
        // id as order_group_id.
        run.push("{'group_id':'G1','order_group_id':'G1','group_type':'2',"
                + "'action':'merchant_group_user_apply_cancel','content':'Please cancel'}");
        Intent cancel = Session.started(run);
        assertEquals(NotificationUserCancelOrderDialogActivity.class.getName(), cancel.getComponent().getClassName());
        assertEquals("G1", cancel.getStringExtra("order_group_id"));
    }

    @Test
    public void notificationsRefreshTheNoticeBadgeAndOpenTheirPages() throws Exception {
        AppRun run = new AppRun();
        Activity main = Session.logIn(run);
        // A shown notice carrying num 2 makes the notice badge under tv_icon_1 visible with the
        // text "2".
        run.push(XGPushBaseReceiver.TYPE_NOTIFICATION_SHOWED, "{'url':'notice/1','num':2,'type':0}");
        TextView badge = (TextView) main.findViewById(R.id.tv_icon_1).findViewById(R.id.notice_num);
        assertTrue(badge.isShown());
        assertEquals("2", badge.getText().toString());

        // swiping the notification away opens nothing; tapping it opens the notice
        List<Notification> shown = run.notifications();
        // The latest notification's delete intent opens nothing. Its content intent opens
        // WebViewActivity with the relative url joined to the web domain, and with the app's
        // token.
        shown.get(shown.size() - 1).deleteIntent.send();
        run.idle(300);
        assertNull(Session.started(run));
        shown.get(shown.size() - 1).contentIntent.send();
        run.idle(300);
        Intent page = Session.started(run);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(run.app.getWebDomain() + "notice/1", page.getStringExtra("url"));
        assertEquals(run.app.getToken(), page.getStringExtra("token"));
        // An absolute URL outside the web domain opens with an empty token.
        run.push(XGPushBaseReceiver.TYPE_NOTIFICATION_CLICKED, "{'url':'https://help.test/faq','type':0}");
        assertEquals("a page off the web domain gets no token", "", Session.started(run).getStringExtra("token"));

        // order_type 2 in a clicked notification opens MergeOrderActivity with order_id passed as
        // order_group_id.
        run.push(XGPushBaseReceiver.TYPE_NOTIFICATION_CLICKED, "{'notify_type':1,'order_type':2,'order_id':'G7'}");
        Intent merged = Session.started(run);
        assertEquals(MergeOrderActivity.class.getName(), merged.getComponent().getClassName());
        assertEquals("G7", merged.getStringExtra("order_group_id"));

        // under FCM the app posts the notification itself, and a tap on it opens the notice
        MessagingConfig.BBT_SELECT_MESSAGING_CLOUD = MessagingConfig.MESSAGING_CLOUD_PROVIDER_FCM;
        try {
            run.push(XGPushBaseReceiver.TYPE_NOTIFICATION_SHOWED, "{'url':'notice/2','num':3,'type':0}");
        } finally {
            MessagingConfig.BBT_SELECT_MESSAGING_CLOUD = MessagingConfig.MESSAGING_CLOUD_PROVIDER_UMENG;
        }
        // The test picks the first notification that has no channel id, and its tap must open
        // notice/2.
        run.notifications().stream().filter(n -> n.getChannelId() == null).findFirst().get().contentIntent.send();
        run.idle(300);
        assertEquals(run.app.getWebDomain() + "notice/2", Session.started(run).getStringExtra("url"));
    }

    /**
     * Builds a distribute payload with ' in place of ", which AppRun.push turns into real JSON
     * quotes. Only the order id, the mode and the name change between calls. The locations are
     * written longitude first.
     */
    private static String distribute(String orderId, String mode, String name) {
        return "{'order_id':'" + orderId + "','action':'distribute','distribute_mode':'" + mode + "','order_type':'3',"
                + "'name':'" + name + "','content':'An order','near':'0.5',"
                + "'order_distance':'3.1','order_service_price':'12','order_service_price_detail':"
                + "{'service_price':'12','surcharge':'0'},'start_address':{'address':'1 Tianhe Rd','specific':''},"
                + "'end_address':{'address':'9 Zhujiang Rd','specific':''},'is_appointment':0,"
                + "'start_location':'113.27,23.13','end_location':'113.30,23.12'}";
    }
}
