package com.oblanix.tasker.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblanix.tasker.AppRun;
import com.oblanix.tasker.KMMainActivity;
import com.oblanix.tasker.R;
import com.oblanix.tasker.network.ApiRequstAction;
import com.oblanix.tasker.network.Entity.MergeOrderListNewItem;
import com.oblanix.tasker.network.Entity.TaskerOrderInfo;
import com.oblanix.tasker.network.URLs;
import com.oblanix.tasker.ui.view.PullRefreshView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Order history and preview, from the app's start against the backend replacement. The
 * customer puts orders in through the server's admin path; the tasker's earlier session moves them
 * on with the app's own calls (accept, steps, cancel answer, missed); then the tasker logs in on
 * the login screen and opens the history from the home screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OrderHistoryTest {
    private static final String TAG = "OrderHistoryTest";
    private final Map<String, String> passwords = new HashMap<>();     // the customer's receipt codes
    private AppRun run;
    private Activity login;
    private String token;

    /** Splash to the login screen; the tasker's earlier session, online, to move orders. */
    @Before
    public void start() throws Exception {
        run = new AppRun();
        login = run.toLoginScreen();
        token = AppRun.loginElsewhere(AppRun.TASKER_PHONE);
        run.call((ok, err) -> ApiRequstAction.taskerOnLine(TAG, run.app, lon(), lat(), "3", token, "1", "1", ok, err));
    }

    @Test
    public void tabsListTheOrdersOfEachStateAndOpenThem() throws Exception {
        String working = accepted("name=Working order&remark=Call before you come");
        run.call((ok, err) -> ApiRequstAction.updateGoodsPrice(TAG, run.app, working, "45", lon(), lat(),
                new String[]{"", "", "", ""}, "Colour cartridge costs more", token, ok, err));
        String booked = accepted("name=Booked order&appointment=1&appointment_time="
                + (System.currentTimeMillis() / 1000 + 7200));
        String finished = accepted("name=Finished order");
        delivered(finished);
        String cancelled = accepted("name=Cancelled order");
        AppRun.postData("/admin/order", "action=user_apply_cancel&order_id=" + cancelled);
        run.call((ok, err) -> ApiRequstAction.taskerAgreeCancel(TAG, run.app, cancelled, token, ok, err));
        String missed = order("name=Missed order");
        run.call((ok, err) -> ApiRequstAction.taskerMissedOrder(TAG, run.app, missed, token, ok, err));
        LocationManager gps = (LocationManager) run.app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, false);  // the working tabs show the settings bar
        Activity list = open(logIn(), R.id.btn_ordering, OrderListActivity.class);

        int[] tabs = {R.string.order_book_orders, R.string.order_working, R.string.order_finish,
                R.string.order_cancel, R.string.order_miss};
        String[] names = {"Booked order", "Working order", "Finished order", "Cancelled order", "Missed order"};
        String[] ids = {booked, working, finished, cancelled, missed};
        for (int i = 0; i < tabs.length; i++) {
            ViewGroup page = tab(list, tabs[i]);
            assertEquals(i < 2 ? 1 : 0, listOf(page).getHeaderViewsCount());
            assertEquals(names[i], ((TaskerOrderInfo) row(page, 0)).getProductName());
            assertTrue(AppRun.texts(list).contains(names[i]));
            tap(page, 0);
            Class<? extends Activity> screen = i < 2 ? OrderWorkingActivity.class : OrderPreviewActivity.class;
            Activity shown = run.follow(screen);
            assertEquals(ids[i], ((TaskerOrderInfo) shown.getIntent().getSerializableExtra("orderInfo")).getOrderId());
            run.idle(500);
            assertFalse(shown.isFinishing());
            if (i == 1) {       // after the tasker's price change, the remark is still the customer's
                assertEquals("Call before you come", AppRun.text(shown, R.id.order_remark));
            }
            if (i >= 2) {       // delivered in time, cancelled or missed: nothing to appeal
                assertEquals(View.GONE, shown.findViewById(R.id.btn_appeal).getVisibility());
                // income only for the delivered one
                assertEquals(i == 2 ? View.VISIBLE : View.GONE, shown.findViewById(R.id.l_get).getVisibility());
            }
            if (i == 3) {       // a cancelled order's steps: "Done" is not the current one
                ListView steps = shown.findViewById(R.id.step_list);
                TextView done = steps.getAdapter().getView(3, null, steps).findViewById(R.id.step_name);
                assertNotEquals(shown.getResources().getColor(R.color.theme_color), done.getCurrentTextColor());
            }
        }
        listOf(tab(list, R.string.order_working)).getChildAt(0).performClick();
        run.follow(SettingServiceActivity.class);
    }

    @Test
    public void mergedTabsListTheGroupsAndOpenOne() throws Exception {
        String working = acceptedGroup("Merge Shop A");
        String cancelled = cancelledGroup("Merge Shop B");
        Activity list = open(logIn(), R.id.btn_achive, MergeOrderListActivity.class);

        assertEquals(cancelled, ((MergeOrderListNewItem) row(tab(list, R.string.order_cancel), 0)).getOrder_group_id());
        ViewGroup page = tab(list, R.string.order_working);
        assertEquals(working, ((MergeOrderListNewItem) row(page, 0)).getOrder_group_id());
        assertTrue(AppRun.texts(list).contains("2 orders from Merge Shop A"));
        tap(page, 0);
        assertEquals(working, run.follow(MergeOrderActivity.class).getIntent().getStringExtra("order_group_id"));
    }

    @Test
    public void lateOrderShowsInPreviewWithPhotosVoiceNoteAndAppeal() throws Exception {
        String files = "http://127.0.0.1:" + AppRun.server().port() + "/files/";
        String photos = files + "p1.png," + files + "p2.png," + files + "p3.png," + files + "p4.png," + files + "p5.png";
        byte[] voice = "#!AMR\n voice of the customer".getBytes(StandardCharsets.US_ASCII);
        String id = order("name=Late order&remark=Ring twice&user_photos=" + photos + "&limit_minutes=0", voice);
        run.call((ok, err) -> ApiRequstAction.orderAccept(TAG, run.app, id, lon(), lat(), token, ok, err));
        Thread.sleep(1100);     // delivered after the customer's time limit: the tasker may appeal
        delivered(id);
        Activity list = open(logIn(), R.id.btn_ordering, OrderListActivity.class);
        tap(tab(list, R.string.order_finish), 0);
        Activity preview = run.follow(OrderPreviewActivity.class);
        List<String> texts = AppRun.texts(preview);
        assertTrue(texts.toString(), texts.containsAll(List.of("Late order", id, "1 Tianhe Rd", "9 Zhujiang Rd",
                "Ann", "Ring twice", preview.getString(R.string.order_detail))));
        assertEquals("the customer's remark", "Ring twice", AppRun.text(preview, R.id.order_remark));
        // and the steps of its flow
        assertTrue(((ListView) preview.findViewById(R.id.step_list)).getAdapter().getCount() > 0);

        // the photos: three thumbnails, and a fourth tile that opens all of them
        preview.findViewById(R.id.user_image_4).performClick();
        GridView grid = run.follow(ImageListActivity.class).findViewById(R.id.list_image);
        assertEquals(5, grid.getAdapter().getCount());

        // the voice note: downloaded to the card and played; once there, played at once
        List<MediaPlayer> players = new ArrayList<>();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        preview.findViewById(R.id.audio_button).performClick();
        assertTrue(run.idleUntil(() -> !players.isEmpty(), 10000));
        File file = new File(Environment.getExternalStorageDirectory(), "bbt/Audio/voice" + id + ".amr");
        assertArrayEquals(voice, Files.readAllBytes(file.toPath()));
        assertEquals(DataSource.toDataSource(file.getPath()), shadowOf(players.get(0)).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
        preview.findViewById(R.id.audio_button).performClick();
        assertEquals(2, players.size());

        // the appeal: agree to the rules, then write it (an empty one is refused) and send it
        preview.findViewById(R.id.btn_appeal).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tip_dlg_ok).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        input.findViewById(R.id.tip_dlg_ok).performClick();
        assertEquals(preview.getString(R.string.add_appeal_context), ShadowToast.getTextOfLatestToast());
        ((EditText) input.findViewById(R.id.inputText)).setText("The customer was not at home.");
        input.findViewById(R.id.tip_dlg_ok).performClick();
        assertTrue(run.idleUntil(() -> !input.isShowing(), 10000));
        assertEquals(preview.getString(R.string.submit_success), ShadowToast.getTextOfLatestToast());
        JSONObject info = run.call((ok, err) -> ApiRequstAction.orderInfo(TAG, run.app, id, run.app.getToken(), ok, err));
        assertEquals(0, info.optJSONObject("data").optInt("expire_appeal"));
    }

    /**
     * Page size 5: pulling up at the end appends the next page until the last one; pulling down
     * loads page 1 again; a failed load-more shows the error text, whose tap loads page 1.
     * The merged list pages by the server's page count.
     */
    @Test
    public void listsPageToTheLastPageAndReloadAfterAFailedLoadMore() throws Exception {
        for (int i = 0; i < 6; i++) {
            String id = order("name=Missed " + i);
            run.call((ok, err) -> ApiRequstAction.taskerMissedOrder(TAG, run.app, id, token, ok, err));
            acceptedGroup("Paging Shop " + i);
        }
        Activity main = logIn();
        Activity list = open(main, R.id.btn_ordering, OrderListActivity.class);
        ViewGroup page = tab(list, R.string.order_miss);
        ListView rows = listOf(page);
        assertEquals(5, rows.getCount());
        int total = run.call((ok, err) -> ApiRequstAction.orderList(TAG, run.app, "1", "5", "4", run.app.getToken(), ok,
                err)).optJSONObject("pageinfo").optInt("total");
        pageToTheEnd(page, total);
        assertEquals("Missed 5", ((TaskerOrderInfo) row(page, 0)).getProductName());
        assertEquals("Missed 0", ((TaskerOrderInfo) row(page, 5)).getProductName());
        drag(page, -400);                   // the last page: nothing more to load
        run.idle(500);
        assertEquals(total, rows.getCount());
        drag(page, 400);                    // pull down: page 1 again
        assertTrue(run.idleUntil(() -> rows.getCount() == 5, 10000));

        String api = URLs.URL_API_HOST;
        URLs.URL_API_HOST = "http://127.0.0.1:1/api/";      // the network is gone
        try {
            drag(page, -400);
            assertTrue(run.idleUntil(() -> rows.getVisibility() == View.GONE, 10000));
        } finally {
            URLs.URL_API_HOST = api;
        }
        assertEquals(list.getString(R.string.load_fail), ShadowToast.getTextOfLatestToast());
        ViewGroup frame = (ViewGroup) rows.getParent();     // the error text stands in the list's place
        TextView reload = (TextView) frame.getChildAt(frame.indexOfChild(rows) + 1);
        assertEquals(list.getString(R.string.pull_refresh_load_error), reload.getText().toString());
        reload.performClick();
        assertTrue(run.idleUntil(() -> rows.getVisibility() == View.VISIBLE && rows.getCount() == 5, 10000));

        Activity merged = open(main, R.id.btn_achive, MergeOrderListActivity.class);
        page = tab(merged, R.string.order_working);
        assertEquals(5, listOf(page).getCount());
        total = run.call((ok, err) -> ApiRequstAction.merchantGrouporderList(TAG, run.app, "1", "5", "1",
                run.app.getToken(), ok, err)).optJSONObject("pageinfo").optInt("total");
        pageToTheEnd(page, total);

        AppRun.loginElsewhere(AppRun.TASKER_PHONE);        // this session's token is gone: the server answers an error
        ViewGroup missedTab = tab(list, R.string.order_miss);
        drag(missedTab, 400);
        run.started(MutiLoginDialogActivity.class);
        assertEquals("the listed rows stay", 5, listOf(missedTab).getCount());
        assertEquals(View.GONE, missedTab.findViewById(R.id.v_nodata).getVisibility());
    }

    /**
     * A tab next to the shown one, tapped, lets the pager drop the page two tabs away, which
     * cancels its requests and, in the merged list, those of every tab (they share one tag): a list
     * whose load was dropped does not stay refreshing, and loads again when its tab is shown.
     */
    @Test
    public void aListWhoseLoadWasDroppedLoadsAgainWhenShown() throws Exception {
        cancelledGroup("Drop Shop A");
        delivered(accepted("name=Finished A"));
        Activity main = logIn();
        token = run.app.getToken();                     // the server's orders go on in this session
        run.call((ok, err) -> ApiRequstAction.taskerOnLine(TAG, run.app, lon(), lat(), "3", token, "1", "1", ok, err));
        Activity merged = open(main, R.id.btn_achive, MergeOrderListActivity.class);
        tab(merged, R.string.order_finish);
        ViewGroup page = tab(merged, R.string.order_cancel);
        assertEquals(1, listOf(page).getCount());
        cancelledGroup("Drop Shop B");
        drag(page, 400);                                // pull down on "Cancelled", and tap "Missed" at once
        tab(merged, R.string.order_miss);
        assertTrue(run.idleUntil(() -> tab(merged, R.string.order_cancel) == page && listOf(page).getCount() == 2, 10000));
        assertFalse(((PullRefreshView) page).getHeaderViewIsVisble());

        Activity list = open(main, R.id.btn_ordering, OrderListActivity.class);
        ViewGroup working = tab(list, R.string.order_working);
        int rows = listOf(working).getCount();
        tap(tab(list, R.string.order_finish), 0);
        Activity preview = run.follow(OrderPreviewActivity.class);
        run.pause(list);
        accepted("name=Working B");
        run.leave(preview);
        run.controller(list).resume();                  // back from the preview every tab reloads; a tab tapped at once
        tab(list, R.string.order_cancel);
        assertSame(working, tab(list, R.string.order_working));
        assertTrue(run.idleUntil(() -> listOf(working).getCount() == rows + 1, 10000));
        assertEquals(View.GONE, working.findViewById(R.id.Progress).getVisibility());
    }

    private void pageToTheEnd(ViewGroup page, int total) {
        ListView rows = listOf(page);
        for (int loaded = rows.getCount(); loaded < total; loaded = rows.getCount()) {
            drag(page, -400);
            int next = Math.min(total, loaded + 5);
            assertTrue("the page after " + loaded, run.idleUntil(() -> rows.getCount() == next, 10000));
        }
    }

    // ------------------------------------------------------------------ the user's side

    /** The tasker logs in on the login screen (the code the server sends fills itself in). */
    private Activity logIn() {
        run.call((ok, err) -> ApiRequstAction.taskerOffLine(TAG, run.app, lon(), lat(), "3", token, ok, err));
        Activity main = run.logIn(login, AppRun.TASKER_PHONE);
        assertTrue(main instanceof KMMainActivity);
        run.idle(1500);
        return main;
    }

    /** A tap on a button of the home screen, and the screen it opens, loaded. */
    private <T extends Activity> T open(Activity main, int button, Class<T> screen) {
        T list = run.tap(main, button, screen);
        run.idle(1500);
        return list;
    }

    /** Taps the tab with this title; answers the page it shows. */
    private ViewGroup tab(Activity list, int title) {
        ViewGroup titles = list.findViewById(R.id.pagerindicator);
        int index = 0;
        while (!list.getString(title).equals(((TextView) ((ViewGroup) titles.getChildAt(index)).getChildAt(0))
                .getText().toString())) {
            index++;
        }
        titles.getChildAt(index).performClick();
        ViewPager pager = list.findViewById(R.id.viewpager_content);
        pager.scrollTo(index * pager.getWidth(), 0);        // where the page animation ends (it runs on draws)
        run.idle(200);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return (ViewGroup) pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page " + index);
    }

    /** The page's list (each tab layout holds one). */
    private static ListView listOf(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = listOf(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Object row(View page, int i) {
        ListView list = listOf(page);
        return list.getItemAtPosition(list.getHeaderViewsCount() + i);
    }

    private static void tap(View page, int i) {
        ListView list = listOf(page);
        int position = list.getHeaderViewsCount() + i;
        list.performItemClick(list.getChildAt(position), position, position);
    }

    /** The finger drags the page's list: down (dy &gt; 0) at its top to refresh, up at its end to load more. */
    private void drag(View page, int dy) {
        ListView rows = listOf(page);
        rows.setSelection(dy < 0 ? rows.getCount() - 1 : 0);
        run.idle(300);
        long t = SystemClock.uptimeMillis();
        float x = page.getWidth() / 2f, y = page.getHeight() / 2f;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + 50 * i, actions[i], x, y + dy * Math.min(i, 2) / 2f, 0);
            page.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    // ------------------------------------------------------------------ the server's side

    private String accepted(String fields) throws Exception {
        String id = order(fields);
        run.call((ok, err) -> ApiRequstAction.orderAccept(TAG, run.app, id, lon(), lat(), token, ok, err));
        return id;
    }

    /** An express order's steps, then the receipt code the customer gives at the door. */
    private void delivered(String id) {
        String password = passwords.get(id);
        run.call((ok, err) -> ApiRequstAction.orderUpdateState(TAG, run.app, id, "express_tasker_goto_receive", lon(),
                lat(), token, ok, err));
        run.call((ok, err) -> ApiRequstAction.orderTakePhoto(TAG, run.app, id, "", lon(), lat(), new String[]{"", "", "",
                ""}, "Goods as ordered", token, ok, err));
        run.call((ok, err) -> ApiRequstAction.orderUpdateState(TAG, run.app, id, "express_tasker_will_delivery", lon(),
                lat(), token, ok, err));
        run.call((ok, err) -> ApiRequstAction.orderPasswordReceipt(TAG, run.app, id, password, lon(), lat(), token, ok,
                err));
    }

    private String order(String fields) throws Exception {
        return order(fields, null);
    }

    /** A customer's express order near the tasker (the server's admin path), with a voice note or none; answers its id. */
    private String order(String fields, byte[] voice) throws Exception {
        JSONObject data = AppRun.order("type=4&" + fields, voice);
        String id = data.optJSONArray("order_ids").optString(0);
        passwords.put(id, data.optJSONObject("receipt_passwords").optString(id));
        return id;
    }

    /** A merged group of two drops from one shop, accepted; answers the group id. */
    private String acceptedGroup(String shop) throws Exception {
        String id = AppRun.order("drops=2&service_price=8&start_name=" + shop).optString("order_group_id");
        run.call((ok, err) -> ApiRequstAction.groupOrderAccept(TAG, run.app, id, lon(), lat(), token, ok, err));
        return id;
    }

    /** A merged group, accepted, that the customer cancels with the tasker's agreement; answers the group id. */
    private String cancelledGroup(String shop) throws Exception {
        String id = acceptedGroup(shop);
        AppRun.postData("/admin/order", "action=user_apply_cancel&order_group_id=" + id);
        run.call((ok, err) -> ApiRequstAction.taskerRejectCancelMerchantOrder(TAG, run.app, id, "1", token, ok, err));
        return id;
    }

    private static String lon() {
        return String.valueOf(AppRun.LNG);
    }

    private static String lat() {
        return String.valueOf(AppRun.LAT);
    }
}
