/*
 * Takes a merged group of two drops through the app with WorkRun and checks the group's detail and
 * map, each member order's working screen, and the customer's cancel request. Three static helpers
 * carry the shared steps. order finds the i-th order button on the detail. map reads the AMap from
 * a screen's map frame. work walks one merchant order to its receipt code. The tests read the
 * group's state from the order buttons' text, which turns to the detail label once an order can
 * only be looked at.
 */
package com.oblanix.tasker.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.oblanix.tasker.AppRun;
import com.oblanix.tasker.R;
import com.oblanix.tasker.ui.fragment.MergeOrderFinishFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A merged order from the app's start: its detail and maps, each order worked, the customer's cancel request. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MergeOrderActivityTest {
    /**
     * The group each test puts in: two drops, each with fee 9 and surcharge 2. This fits the $22
     * total the finish screen must show: 2 × (9 + 2).
     */
    static final String GROUP = "drops=2&type=3&service_price=9&surcharge=2&product=Rice&items_price=30";

    /** The button of the i-th order on the merged order's detail. */
    static Button order(Activity merge, int i) {
        // Rows without a distribute_order button are skipped, and i counts down only on rows that
        // have one. So order(m, 1) returns the second order's button, and null comes back when
        // there are fewer buttons.
        ViewGroup main = merge.findViewById(R.id.lay_merge_main);
        for (int c = 0; c < main.getChildCount(); c++) {
            Button b = main.getChildAt(c).findViewById(R.id.distribute_order);
            if (b != null && i-- == 0) {
                return b;
            }
        }
        return null;
    }

    static AMap map(Activity screen, int frame) {
        // The frame's first child must be the MapView; any other view makes the cast fail.
        return ((MapView) ((ViewGroup) screen.findViewById(frame)).getChildAt(0)).getMap();
    }

    /** Works a merchant order from the shop to the customer's receipt code. */
    static void work(WorkRun run, OrderWorkingActivity w) throws Exception {
        // Each next moves the working screen one state on. The photo and item price 30 are entered
        // after the first step, and the receipt code for this order is typed in before the last.
        run.next(w);
        run.photoAndPrice(w, "30");
        run.next(w);
        run.next(w);
        ((EditText) w.findViewById(R.id.input_verif_code)).setText(run.code(w.getTaskerOrderInfo().getOrderId()));
        // The final step needs the code run.code gave for this order id.
        run.next(w);
    }

    @Test
    public void mergedOrderIsWorkedOrderByOrder() throws Exception {
        WorkRun run = new WorkRun().online();
        MergeOrderActivity m = run.take(GROUP);
        // The detail is ready once both drop addresses appear.
        assertTrue(run.idleUntil(() -> AppRun.texts(m).containsAll(java.util.List.of("9 Zhujiang Rd", "5 Huacheng Ave")), 5000));
        m.findViewById(R.id.routplan).performClick();
        Activity groupMap = run.follow(2000);
        // The group map counts as drawn once it has at least three markers and a route line.
        assertTrue(run.idleUntil(() -> map(groupMap, R.id.map).getMapScreenMarkers().size() >= 3, 5000));
        assertFalse(map(groupMap, R.id.map).getPolylines().isEmpty());
        run.close(groupMap, m);

        // the first order: its route map and navigation, then the work; it closes with the merge result
        order(m, 0).performClick();
        // The working screen for the first order. Its address row opens the route map, whose
        // destination starts an outside navigation intent.
        OrderWorkingActivity w = run.follow(3000);
        w.findViewById(R.id.lay_address).performClick();
        Activity route = run.follow(2000);
        assertTrue(run.idleUntil(() -> map(route, R.id.lay_map).getMapScreenMarkers().size() >= 2, 5000));
        route.findViewById(R.id.lay_map_dest_addr).performClick();
        // Tapping the destination starts an ACTION_VIEW intent rather than an app screen. Its data
        // must contain the destination coordinate text 113.3.
        Intent navi = shadowOf(run.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navi.getAction());
        assertTrue(navi.getDataString().contains("113.3"));
        run.close(route, w);
        work(run, w);
        assertTrue(w.isFinishing());
        // A member order ends by finishing its screen with the MergeOrder extra set. Back on the
        // group, its button turns to the detail label.
        assertTrue(shadowOf(w).getResultIntent().getBooleanExtra("MergeOrder", false));
        run.back(w, m);
        assertTrue(run.idleUntil(() -> order(m, 0).getText().equals(m.getString(R.string.detail)), 5000));

        // the last one ends on the merged order's finish, with the group's income
        order(m, 1).performClick();
        // The second and last order: working it does not finish the screen.
        OrderWorkingActivity last = run.follow(3000);
        work(run, last);
        // The container shows MergeOrderFinishFragment with the group's income instead.
        assertTrue(run.idleUntil(() -> last.getSupportFragmentManager().findFragmentById(R.id.container)
                instanceof MergeOrderFinishFragment, 5000));
        assertTrue(run.idleUntil(() -> AppRun.texts(last).contains("$22"), 5000));
        assertFalse(last.isFinishing());
    }

    @Test
    public void customerCancelRequestIsAnswered() throws Exception {
        WorkRun run = new WorkRun().online();
        MergeOrderActivity m = run.take(GROUP);
        // run.order is the server's answer to take(GROUP). Its group id goes both into the admin
        // posts and into the push body.
        String group = run.order.getString("order_group_id");
        String push = "{\"group_id\":\"" + group + "\",\"order_group_id\":\"" + group
                + "\",\"group_type\":\"0\",\"action\":\"merchant_group_user_apply_cancel\",\"content\":\"Cancel?\"}";

        // the push asks; disagreeing goes back to the merged order, still worked
        AppRun.postData("/admin/order", "action=user_apply_cancel&order_group_id=" + group);
        // The admin post has already recorded the request on the server; the push makes the app
        // open the question dialog.
        run.push(push);
        assertTrue(run.follow(3000) instanceof NotificationUserCancelOrderDialogActivity);
        // The negative button refuses. The app returns to the group, with no agree panel and the
        // first order still marked for delivery.
        run.answer(AlertDialog.BUTTON_NEGATIVE);
        MergeOrderActivity again = run.follow(5000);
        assertTrue(run.idleUntil(() -> order(again, 0) != null, 5000));
        assertNull(again.findViewById(R.id.agee));
        assertEquals(again.getString(R.string.distribution), order(again, 0).getText());

        // asked again: the merged order's own panel agrees, and the orders can only be looked at
        AppRun.postData("/admin/order", "action=user_apply_cancel&order_group_id=" + group);
        // The second request comes with no push. Pausing and resuming the group screen makes it
        // reload and show the agree panel.
        run.pause(again);
        run.resume(again);
        assertTrue(run.idleUntil(() -> again.findViewById(R.id.agee) != null, 5000));
        // Agreeing removes the panel and turns the order buttons to the detail label, so the
        // orders can only be viewed.
        again.findViewById(R.id.agee).performClick();
        assertTrue(run.idleUntil(() -> again.findViewById(R.id.agee) == null, 5000));
        assertEquals(again.getString(R.string.detail), order(again, 0).getText());
    }
}
