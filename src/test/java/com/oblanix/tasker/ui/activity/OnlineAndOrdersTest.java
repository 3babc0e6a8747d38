/*
 * Logs in to the home screen before each test, so every test starts offline, then drives a
 * tasker's own paths through the screens. Orders are put in through AppRun as the customer's app
 * would post them. tick runs one AlarmService heartbeat by hand, so each test decides when the app
 * fetches orders, and returns the window that heartbeat opened. To check what the server recorded,
 * the test posts to it directly with the tasker's token through api. From those answers, taken
 * says whether an order or group is still offered, and missed says whether an order is on the
 * missed list.
 */
package com.oblanix.tasker.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.oblanix.tasker.AppRun;
import com.oblanix.tasker.KMMainActivity;
import com.oblanix.tasker.R;
import com.oblanix.tasker.commclass.OrderDistributeCache;
import com.oblanix.tasker.commclass.OrderRobbingCache;
import com.oblanix.tasker.commclass.OrderRobbingDistribute;
import com.oblanix.tasker.network.Entity.BeanSelect;
import com.oblanix.tasker.network.Entity.TaskerOrderInfo;
import com.oblanix.tasker.service.AlarmService;
import com.oblanix.tasker.ui.view.RobbingMergeView;
import com.oblanix.tasker.ui.view.RobbingView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * From the app's start, against the backend replacement: work preferences, going online
 * and offline with the heartbeat, the incoming-order window, and the grab list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OnlineAndOrdersTest {
    /**
     * Built on the first tick and reused, so later ticks run the same AlarmService instance that
     * the app already started.
     */
    private HomeRun run;
    private KMMainActivity main;
    private ServiceController<AlarmService> heartbeat;

    @Before
    public void logIn() throws Exception {
        run = new HomeRun();
        main = run.home();
        // The switch taps below rely on this: an offline tasker tapping it goes to work rather
        // than off it.
        assertFalse(run.app.getOnlineStatus());
    }

    @Test
    public void workPreferencesAreAskedBeforeGoingOnline() throws Exception {
        // Clearing the saved timetable, vehicle and equipment makes the switch ask for each in
        // turn. goOnline saves all three, and the switch then shows only the hub.
        run.app.getSharedPreferences().setString("data_statu", "");
        run.app.setTransport(new BeanSelect("", ""));
        run.app.setTransportEquip(new BeanSelect("", ""));
        main.findViewById(R.id.workstatus_switch).performClick();
        // The home screen is paused while the preference screens cover it. It is resumed at the
        // end, which is when it goes online.
        run.pause(main);
        Activity vehicles = run.follow(5000);
        assertTrue(vehicles instanceof TransportSelectActivity);
        ListView list = vehicles.findViewById(R.id.l_list);
        // The rows come from the server's lookup lists: five vehicles here, four pieces of
        // equipment below. The taps pick the third and the second, which are named E-bike and
        // Insulated bag at the end.
        assertTrue("lookup from the server", run.idleUntil(() -> list.getChildCount() == 5, 5000));
        tap(list, 2);
        Activity equipment = run.follow(5000);
        assertTrue(vehicles.isFinishing() && equipment instanceof TransportEquipActivity);
        ListView list2 = equipment.findViewById(R.id.l_list);
        assertTrue(run.idleUntil(() -> list2.getChildCount() == 4, 5000));
        tap(list2, 1);
        Activity days = run.follow(5000);
        assertTrue(days instanceof DateOrderTimeActivity);
        ListView dayList = days.findViewById(R.id.list_date);
        run.idle(200);
        tap(dayList, 0);
        Dialog hours = ShadowDialog.getLatestDialog();
        ((ViewGroup) hours.findViewById(R.id.row_2)).getChildAt(0).performClick();   // 06-11
        hours.findViewById(R.id.confirm).performClick();
        run.idle(200);
        assertEquals(days.getString(R.string.has_selected), ((TextView) dayList.getChildAt(0).findViewById(R.id.tv_statu)).getText());
        days.findViewById(R.id.submit).performClick();
        assertTrue("timetable accepted", run.idleUntil(days::isFinishing, 5000));
        // The saved timetable ends with the first day's hour mask, then six zeros for the other
        // days. 63 << 6 is 4032: six bits, 6 through 11, one per hour of the chosen 06-11 cell.
        assertTrue(run.app.getSharedPreferences().getString("data_statu").endsWith("," + (63 << 6) + ",0,0,0,0,0,0"));
        assertEquals("E-bike", run.app.getTransport()[1]);
        assertEquals("Insulated bag", run.app.getTransportEquip()[1]);

        run.resume(main);
        assertTrue("back on the main screen it goes online", run.idleUntil(run.app::getOnlineStatus, 5000));
        // In get_work_state, state 1 is at work and 0 is off work, as the heartbeat test checks
        // after going off.
        assertEquals(1, api("Tasker/get_work_state").getJSONObject("data").getInt("state"));
    }

    @Test
    public void goingOnlineAndOfflineStartsAndStopsTheHeartbeat() throws Exception {
        // The empty loop drains services started or stopped before this test, so the next ones
        // read belong to going online.
        while (shadowOf(run.app).getNextStartedService() != null || shadowOf(run.app).getNextStoppedService() != null) {
            // started or stopped before this test went online
        }
        goOnline();
        assertEquals(main.getString(R.string.rest), ((TextView) main.findViewById(R.id.workstatus_switch)).getText());
        Intent started = shadowOf(run.app).getNextStartedService();
        assertEquals(AlarmService.class.getName(), started.getComponent().getClassName());

        // The last upload time before the tick; it must rise once the tick has sent the position.
        long before = run.app.getLbsLastUploadTime();
        tick();
        assertTrue("the tick uploaded the position", run.idleUntil(() -> run.app.getLbsLastUploadTime() > before, 5000));
        // Each tick starts AlarmService again, which is how the heartbeat keeps itself running.
        assertEquals("the tick re-armed the service", AlarmService.class.getName(),
                shadowOf(run.app).getNextStartedService().getComponent().getClassName());

        // Tapping the switch while online goes off work. This stops AlarmService and sets the
        // server's state to 0.
        run.switchWork(main);
        assertFalse(run.app.getOnlineStatus());
        assertEquals(AlarmService.class.getName(), shadowOf(run.app).getNextStoppedService().getComponent().getClassName());
        assertEquals(0, api("Tasker/get_work_state").getJSONObject("data").getInt("state"));
    }

    @Test
    public void aDispatchedOrderReachesTheWindowAndIsAccepted() throws Exception {
        goOnline();
        String id = AppRun.orderId("name=Flowers");
        Activity window = tick();
        assertTrue(window instanceof MutiOrderNotificationActivity);
        assertTrue(AppRun.texts(window).contains("Flowers"));
        // The order was put in with only a name, so no surcharge, and its charge line has no plus
        // sign.
        assertFalse("no surcharge shown", AppRun.text(window, R.id.order_charge).contains("+"));
        // The window records the order in this phone's dispatch history. The push at the end of
        // the test relies on this to show no second window.
        assertTrue("kept so that it shows once", OrderDistributeCache.getInstance(run.app, AppRun.TASKER_PHONE).checkOrderHistoryExist(id));

        window.findViewById(R.id.accept_order).performClick();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(31));   // the card's countdown runs out before the reply
        Activity working = run.follow(5000);
        assertTrue(working instanceof OrderWorkingActivity);
        assertEquals(id, ((TaskerOrderInfo) working.getIntent().getSerializableExtra("orderInfo")).getOrderId());
        assertTrue(window.isFinishing());
        // The server no longer offers the order after the accept, and it is not on the missed list
        // even though the card's countdown ran out.
        assertTrue(taken("Order", "order_ids", id));
        assertFalse("an accept waiting for its reply is not reported missed", missed(id));

        run.push(new JSONObject().put("order_id", id).put("action", "distribute").put("distribute_mode", "0").toString());
        assertFalse("the same order pushed later shows no second window", run.follow(500) instanceof MutiOrderNotificationActivity);
    }

    @Test
    public void aDispatchedOrderIsRefusedOrMissed() throws Exception {
        goOnline();
        String refused = AppRun.orderId("name=Refused");
        Activity window = tick();
        // Refusing is the card's cancel. The window closes only after the server has taken the
        // refusal, so the test waits for it.
        card(window, R.id.cancel).performClick();
        assertTrue("the card goes after the server took the refusal", run.idleUntil(window::isFinishing, 5000));
        assertTrue(taken("Order", "order_ids", refused));

        String lapsed = AppRun.orderId("name=Missed");
        window = tick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        TextView button = window.findViewById(R.id.accept_order);
        assertEquals(window.getString(R.string.i_know), button.getText());
        assertTrue("the server has it as missed", run.idleUntil(() -> missed(lapsed), 5000));
        button.performClick();   // still at work: only the card goes
        assertTrue(window.isFinishing());
        assertTrue(run.app.getOnlineStatus());
    }

    @Test
    public void aMergedOrderIsIgnoredOrTakenAndABookingAnsweredInTheWindow() throws Exception {
        goOnline();
        // The appointment time is in Unix seconds, two hours ahead: currentTimeMillis / 1000 +
        // 7200.
        AppRun.order("name=Ignored&drops=2&appointment=1&appointment_time=" + (System.currentTimeMillis() / 1000 + 7200));
        Activity window = tick();
        // A booking's time label must differ from the real-time text.
        assertNotEquals("a booking shows as one", window.getString(R.string.distribute_text_realtime),
                AppRun.text(window, R.id.order_type_icon_time));
        card(window, R.id.cancel).performClick();
        assertTrue("ignore closes the only card", window.isFinishing());

        // A two-drop order forms a merged group. Accepting it opens MergeOrderActivity, and the
        // server then no longer offers the group.
        String group = AppRun.order("name=Merged&drops=2").getString("order_group_id");
        window = tick();
        card(window, R.id.accept_order).performClick();
        Activity merged = run.follow(5000);
        assertTrue(merged instanceof MergeOrderActivity);
        assertTrue(taken("MerchantGroup", "order_group_ids", group));

        // Bookings come only by push: the push service hands on the group as the poll shows it.
        String refused = pushBooking();
        window = run.follow(3000);
        // On a pushed booking window, cancel refuses it and closes the window, and the server then
        // drops the group.
        window.findViewById(R.id.cancel).performClick();
        assertTrue(window.isFinishing());
        assertTrue(run.idleUntil(() -> taken("MerchantGroup", "order_group_ids", refused), 5000));

        String booked = pushBooking();
        Activity booking = run.follow(3000);
        // A booking window shows its button row. Confirming asks twice: after the first positive
        // answer the app records that it holds a booking, and after the second the window closes.
        assertEquals(View.VISIBLE, booking.findViewById(R.id.lay_btns).getVisibility());
        booking.findViewById(R.id.confirm).performClick();
        run.answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(run.idleUntil(run.app::getHasAppointmentOrder, 5000));
        run.answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(run.idleUntil(booking::isFinishing, 1000));
        assertTrue(taken("MerchantGroup", "order_group_ids", booked));
    }

    @Test
    public void aGrabOrderIsTakenFromTheListAndCountedOnTheHomeBadge() throws Exception {
        goOnline();
        String id = AppRun.orderId("name=Grab me&mode=1");
        Activity window = tick();
        // The heartbeat that fetched the grab order also put it in OrderRobbingCache. The home
        // badge must then show and read more than 0.
        assertTrue(OrderRobbingCache.getInstance(run.app).checkOrderExist(id));
        TextView badge = main.findViewById(R.id.robbing_order_num);
        assertTrue("home badge", run.idleUntil(() -> badge.isShown() && !"0".equals(badge.getText().toString()), 5000));

        card(window, R.id.cancel).performClick();   // "more": the grab list
        assertTrue(window.isFinishing());
        // The card's "more" leads to Robbing2Activity, where the order appears as a row named
        // "Grab me".
        Robbing2Activity grab = (Robbing2Activity) run.follow(3000);
        ListView list = grab.findViewById(R.id.orderlist_rob);
        View row = row(list, "Grab me");
        assertNotNull(row);
        // Accepting from the list opens the working screen for this order and removes it from the
        // grab cache.
        row.findViewById(R.id.accept_order).performClick();
        Activity working = run.follow(5000);
        assertTrue(working instanceof OrderWorkingActivity);
        assertEquals(id, ((TaskerOrderInfo) working.getIntent().getSerializableExtra("orderInfo")).getOrderId());
        assertFalse(OrderRobbingCache.getInstance(run.app).checkOrderExist(id));
        run.leave(grab);   // covered by the working screen
        assertFalse(Robbing2Activity.isActive);
    }

    @Test
    public void theGrabListFlagsArrivalsAndKeepsOnlyOrdersThatCanStillBeTaken() throws Exception {
        goOnline();
        // With the grab list open, the heartbeat opens no window; tick returns null instead.
        main.findViewById(R.id.btn_robbing_order).performClick();
        Robbing2Activity grab = (Robbing2Activity) run.follow(3000);
        String live = AppRun.orderId("name=Live&mode=1");
        String cancelled = AppRun.orderId("name=Cancelled&mode=1");
        String old = AppRun.orderId("name=Old&mode=1");
        AppRun.order("name=Pair&drops=2&end_address_2=7 Pair Lane");
        assertNull("no window over the open list", tick());
        // The arrival broadcast is delivered straight to the grab screen. The merged page's list
        // head then flags new arrivals.
        run.deliver(grab, "com.oblanix.tasker.HAS_NEW_ROBBING_MERGE_ORDER");
        View head = page(grab, RobbingMergeView.class).findViewById(R.id.list_head);
        assertTrue("new arrivals are flagged on the list", head.isShown());

        AppRun.postData("/admin/order", "action=user_cancel&order_id=" + cancelled);
        OrderRobbingCache cache = OrderRobbingCache.getInstance(run.app);
        // The last cache entry must be Old, the most recent single order. It is put back with the
        // same DistributeOrder stamped 30 minutes earlier, so the reload drops it as too old
        // although the server still offers it.
        OrderRobbingDistribute entry = cache.getOrderDistributeList().get(cache.getOrderDistributeList().size() - 1);
        assertEquals(old, entry.getOrderId());
        cache.deleteOrder(old);
        cache.addOrder(new OrderRobbingDistribute(old, System.currentTimeMillis() - 30 * 60000, entry.getDistributeOrder()));
        // Pause and resume reload the list. The cancelled order leaves both cache and list, while
        // Live stays.
        run.pause(grab);   // the tasker leaves the list and comes back to it
        run.resume(grab);
        ListView list = page(grab, RobbingView.class).findViewById(R.id.orderlist_rob);
        assertTrue("cancelled by the customer", run.idleUntil(() -> !cache.checkOrderExist(cancelled)
                && find(list, "Cancelled") == null, 3000));
        assertNotNull(find(list, "Live"));
        assertNull("still open, but cached half an hour ago", find(list, "Old"));
        assertTrue(cache.checkOrderExist(live));
        assertFalse(cache.checkOrderExist(old));

        // A row on the merged page; accepting it opens MergeOrderActivity for the pair.
        row(page(grab, RobbingMergeView.class).findViewById(R.id.orderlist_rob), "X Pair Lane")
                .findViewById(R.id.accept_order).performClick();
        assertTrue(run.follow(5000) instanceof MergeOrderActivity);
        run.leave(grab);
    }

    // ---------------------------------------------------------------- helpers

    /** With the preferences saved as their screens save them, work goes through the preferences hub. */
    private void goOnline() {
        // With vehicle, equipment and timetable all saved, the switch opens the TransportAcvitity
        // hub rather than the separate preference screens.
        run.app.setTransport(new BeanSelect("3", "E-bike"));
        run.app.setTransportEquip(new BeanSelect("1", "Delivery box"));
        run.app.getSharedPreferences().setString("data_statu", "2000-01-01,0,0,0,0,0,0,0");
        // Tapped while offline, so this goes to work. Confirming the hub closes it, and resuming
        // the home screen brings the tasker online.
        main.findViewById(R.id.workstatus_switch).performClick();
        run.pause(main);
        Activity hub = run.follow(3000);
        assertTrue(hub instanceof TransportAcvitity);
        hub.findViewById(R.id.btn_sure).performClick();
        assertTrue(hub.isFinishing());
        run.resume(main);
        assertTrue(run.idleUntil(run.app::getOnlineStatus, 5000));
    }

    /**
     * One heartbeat: the service the app started runs, its 30 s wait is cut short, and its
     * broadcast reaches the receiver. Returns the window the receiver opened, or null.
     */
    private Activity tick() {
        Intent intent = new Intent(run.app, AlarmService.class);
        if (heartbeat == null) {
            // Only the first tick builds and creates the service; later ticks reuse the same
            // controller.
            heartbeat = Robolectric.buildService(AlarmService.class, intent).create();
        }
        // Runs the service's start command as the app's start would.
        heartbeat.startCommand(0, 1);
        // onBind returns the object the service's wait is on; notifying it ends the wait early.
        IBinder lock = heartbeat.get().onBind(intent);
        // The broadcast count before the tick. The wait ends once at least one more broadcast has
        // been sent.
        int sent = shadowOf(run.app).getBroadcastIntents().size();
        assertTrue(run.idleUntil(() -> {
            // notifyAll needs the object's monitor, hence the synchronized block. It is repeated
            // on every check because the service may reach its wait after the first notify.
            synchronized (lock) {
                lock.notifyAll();
            }
            return shadowOf(run.app).getBroadcastIntents().size() > sent;
        }, 5000));
        // Whatever the broadcast's receiver started within three seconds; the grab-list test
        // expects null here.
        return run.follow(3000);
    }

    /**
     * The grab screen's pager holds one page per list type. This returns the first child of the
     * given class, or null if there is none.
     */
    private static <T extends View> T page(Activity grab, Class<T> cls) {
        ViewGroup pager = grab.findViewById(R.id.viewpager_content);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (cls.isInstance(pager.getChildAt(i))) {
                return cls.cast(pager.getChildAt(i));
            }
        }
        return null;
    }

    /** Puts in a booked merged group and delivers it as the push service would; returns its id. */
    private String pushBooking() throws Exception {
        String id = AppRun.order("name=Booked&drops=2&appointment=1&appointment_time="
                + (System.currentTimeMillis() / 1000 + 7200)).getString("order_group_id");
        // The offer is read from the server's own distribute list, so the push body is exactly the
        // server's entry for that group.
        JSONArray offers = api("MerchantGroup/tasker_get_distribute").getJSONArray("data");
        for (int i = 0; i < offers.length(); i++) {
            // Every offer whose group_id matches is pushed; if none matches, nothing is pushed and
            // the window wait that follows fails.
            if (id.equals(offers.getJSONObject(i).getString("group_id"))) {
                run.push(offers.getJSONObject(i).toString());
            }
        }
        return id;
    }

    private boolean missed(String id) {
        try {
            // The type-4 list, first page of up to 100 entries. A match is the quoted order id
            // found anywhere in the JSON text.
            JSONArray list = api("Order/tasker_order_list", "type", "4", "page", "1", "pagesize", "100").getJSONArray("data");
            return list.toString().contains("\"order_id\":\"" + id + "\"");
        } catch (Exception e) {
            // Failures become AssertionError so this can be called without a throws clause, as in
            // the wait lambdas.
            throw new AssertionError(e);
        }
    }

    /** Whether the server no longer offers the order or group to this tasker. */
    private boolean taken(String kind, String key, String id) {
        try {
            // The server answers with the accepters it still offers the order or group to; an
            // empty data array means it offers it to no one here.
            return api(kind + "/check_can_accept", key, id).getJSONArray("data").length() == 0;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A view of the window's current order card (the window has a cancel of its own). */
    private static View card(Activity window, int id) {
        // The search starts from the pager's first child, the current card, so the window's own
        // cancel button is not matched.
        ViewGroup pager = window.findViewById(R.id.viewpager_content);
        return pager.getChildAt(0).findViewById(id);
    }

    private static void tap(ListView list, int position) {
        // Clicks with the row view, position and item id, as a real tap hands them to the list's
        // listener.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }

    private View row(ListView list, String name) {
        // Waits up to five seconds for the row, then looks it up again. The result is null if it
        // never appeared.
        run.idleUntil(() -> find(list, name) != null, 5000);
        return find(list, name);
    }

    /** The row of the list that shows the text. */
    private static View find(ListView list, String text) {
        // Only rows laid out as children are searched, so an item scrolled out of view is not
        // found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static boolean shows(View v, String text) {
        // Matches the whole text of a TextView exactly, then searches depth-first through any
        // child views.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        // The instanceof check in the condition stops the loop at once for a view that is not a
        // group.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private JSONObject api(String op, String... keyValues) throws Exception {
        // The token comes first, then each key=value pair. Values are appended without encoding,
        // so they must already be form-safe, and an odd number of arguments throws
        // ArrayIndexOutOfBoundsException.
        StringBuilder form = new StringBuilder("token=" + run.app.getToken());
        for (int i = 0; i < keyValues.length; i += 2) {
            form.append('&').append(keyValues[i]).append('=').append(keyValues[i + 1]);
        }
        return AppRun.post("/api/" + op, form.toString());
    }
}
