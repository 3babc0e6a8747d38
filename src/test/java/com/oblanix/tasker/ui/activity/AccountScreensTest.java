/*
 * Has an earlier session of the same tasker deliver one shop order through direct posts, then logs
 * in on this phone and walks the account screen. The shown totals must equal what the server's own
 * Account/tasker answer reports, so no amounts are hard-coded. The service-fee list must name the
 * delivered order, and the category menu must switch to an empty category. Each account link must
 * load a web path the server answers with 200.
 */
package com.oblanix.tasker.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.oblanix.tasker.AppRun;
import com.oblanix.tasker.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Account: from the home screen's account icon, the profile and the balances the
 * server counts, a category's entries and the category menu, and the account's web pages.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountScreensTest {

    @Test
    public void accountShowsTheServersFiguresEntriesAndPages() throws Exception {
        HomeRun run = new HomeRun();
        // The delivery happens before this phone logs in, so the fee is already in the figures and
        // entries the account screen loads.
        String orderId = deliverOnAnotherPhone();
        AccountActivity account = run.tap(run.home(), R.id.ab_home, AccountActivity.class);
        // The profile line marks the screen's data as loaded. The wait's result is not checked; if
        // it times out, the comparisons below fail instead.
        run.idleUntil(() -> AppRun.texts(account).contains("Li Lei 138****0001"), 5000);
        // The expected figures come from the same endpoint, posted with this phone's token.
        JSONObject sums = AppRun.post("/api/Account/tasker", "token=" + run.app.getToken()).getJSONObject("data");
        assertEquals(sums.getString("service_price"), AppRun.text(account, R.id.tv_service));
        assertEquals(sums.getString("balance"), AppRun.text(account, R.id.tv_balance));
        assertEquals(sums.getString("bonus_price"), AppRun.text(account, R.id.tv_bonus));

        CountDetailListActivity detail = run.tap(account, R.id.btn_service, CountDetailListActivity.class);
        ListView list = detail.findViewById(R.id.mlist);
        run.idleUntil(() -> list.getCount() > 0, 5000);
        assertEquals("Service fees", AppRun.text(detail, R.id.tv_title));
        assertTrue(AppRun.texts(detail).toString(), AppRun.texts(detail).toString().contains("Order " + orderId));
        // The menu item opens a PopupWindow, which is read back as the latest popup the shadow
        // application recorded.
        shadowOf(detail).clickMenuItem(R.id.btn_pop);
        PopupWindow menu = shadowOf(run.app).getLatestPopupWindow();
        ListView categories = menu.getContentView().findViewById(R.id.menu_list);
        // Position 3 of the menu is the withdrawn category, as the title then shows. The tasker
        // has withdrawn nothing, so the empty-list notice appearing marks the reload as done.
        categories.performItemClick(null, 3, 3);
        run.idleUntil(() -> detail.findViewById(R.id.tv_nodata_remind).getVisibility() == View.VISIBLE, 5000);
        assertEquals("Withdrawn", AppRun.text(detail, R.id.tv_title));
        // run.web taps the view, checks the server answers 200 for the loaded URL, and returns the
        // part after the web domain.
        assertEquals("my/withdrawCash", run.web(detail, R.id.btn_withdraw));

        assertEquals("my/info", run.web(account, R.id.img_head));
        assertEquals("my/info/qr_code", run.web(account, R.id.btn_ercode));
        assertEquals("stats/online_record", run.web(account, R.id.btn_order_complete));
        assertEquals("my/banklist", run.web(account, R.id.btn_bankcard));
    }

    /** An earlier session of the tasker on another phone delivers a shop order; the server pays its fee. */
    private static String deliverOnAnotherPhone() throws Exception {
        // The token of that other session signs every post below.
        String token = AppRun.loginElsewhere(AppRun.TASKER_PHONE);
        AppRun.postData("/api/Tasker/online", "token=" + token + "&longitude=" + AppRun.LNG + "&latitude=" + AppRun.LAT);
        String[] order = HomeRun.grabOrder();
        String at = "token=" + token + "&order_id=" + order[0];
        // The posts move the order through its states in sequence: accept, go to the shop, photo,
        // set out for delivery, then the receipt code from grabOrder completes it.
        AppRun.postData("/api/Order/tasker_accept", at);
        AppRun.postData("/api/Order/tasker_update_state", at + "&action=merchant_tasker_goto_receive");
        AppRun.postData("/api/Order/tasker_take_photo", at);
        AppRun.postData("/api/Order/tasker_update_state", at + "&action=merchant_tasker_will_delivery");
        AppRun.postData("/api/Order/password_receipt", at + "&password=" + order[1]);
        // Ending that session's work leaves the tasker offline when this phone logs in.
        AppRun.postData("/api/Tasker/offline", "token=" + token);
        return order[0];
    }
}
