/*
 * Drives the order-working screen through whole orders on a Robolectric device. Each test starts
 * with a WorkRun that is put online and handed an order as a query string of its fields. The next
 * button moves the order from step to step. Side screens for the goods' price, the bill, a price
 * change and a problem report are opened with run.follow and left with run.back. Server changes
 * are made first, then the push, then the delivered broadcast. Every wait goes through idleUntil
 * with a time limit, and its result is asserted, so a step that never happens fails the test
 * instead of passing silently.
 */
package com.oblanix.tasker.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.oblanix.tasker.AppRun;
import com.oblanix.tasker.R;
import com.oblanix.tasker.receiver.ActivityBroadcastReceiver;
import com.oblanix.tasker.ui.fragment.OrderFinishFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

/** An accepted order worked from the app's start to its finish, and the rules its steps keep. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OrderWorkingActivityTest {
    @Test
    public void buyOrderIsWorkedToTheFinish() throws Exception {
        WorkRun run = new WorkRun().online();
        // Type 1 is the buy order whose first step reads Go to buy. Its fields give a service
        // price of 15, a surcharge of 3 and a price range for the goods rather than a fixed price.
        OrderWorkingActivity w = run.take("type=1&service_price=15&surcharge=3&name=Milk&items_price_range=20-40");
        String id = w.getTaskerOrderInfo().getOrderId();
        assertEquals("Go to buy", AppRun.text(w, R.id.btn_next));
        run.next(w);
        assertEquals("Going to buy the goods", AppRun.text(w, R.id.tv_state_title));

        // the goods' price, then the bill of what was bought, whose total becomes the price
        w.findViewById(R.id.lay_add_image).performClick();
        // Entering 30 on the price screen and confirming sets the goods' price before the bill is
        // edited.
        Activity price = run.follow(2000);
        ((EditText) price.findViewById(R.id.total_price_input)).setText("30");
        price.findViewById(R.id.confirm_price).performClick();
        run.back(price, w);
        w.findViewById(R.id.lay_product_item_text).performClick();
        Activity bill = run.follow(2000);
        // Each tap of btn_add raises the quantity by one from 1, so one tap makes Milk x2 at 12.5
        // each. btn_sure puts the line on the bill and btn_save returns the bill to the order
        // screen.
        shadowOf(bill).clickMenuItem(R.id.btn_edit);
        ((EditText) bill.findViewById(R.id.edt_name)).setText("Milk");
        ((EditText) bill.findViewById(R.id.edt_price)).setText("12.5");
        bill.findViewById(R.id.btn_add).performClick();
        bill.findViewById(R.id.btn_sure).performClick();
        bill.findViewById(R.id.btn_save).performClick();
        run.back(bill, w);
        // The bill's first line comes back into the order screen's remark field.
        assertTrue(AppRun.text(w, R.id.remark_product_item_text).startsWith("Milk x2"));

        // the price goes to the customer; the order waits until the customer's confirmation is pushed
        w.findViewById(R.id.btn_next).performClick();
        // Sending the price asks for confirmation in a dialog. Once it is accepted, the next
        // button stays disabled while the order waits for the customer.
        ShadowDialog.getLatestDialog().findViewById(R.id.tig_dlg_ok).performClick();
        assertTrue(run.idleUntil(() -> !w.findViewById(R.id.btn_next).isEnabled(), 5000));
        // The server's order is marked as price-confirmed, then the push arrives, then its
        // broadcast is delivered to the screen by action; the button comes back only after all
        // three.
        AppRun.postData("/admin/order", "action=user_confirm_price&order_id=" + id);
        run.push("{\"order_id\":\"" + id + "\",\"order_type\":\"1\",\"action\":\"buy_user_confirm_price\",\"content\":\"OK\"}");
        run.deliver(w, ActivityBroadcastReceiver.ACTION_BUY_USER_CONFIRM_PRICE);
        assertTrue(run.idleUntil(() -> w.findViewById(R.id.btn_next).isEnabled(), 5000));
        assertEquals("The customer confirmed the price", AppRun.text(w, R.id.tv_state_title));

        // Two more steps lead to the receipt code, which run.code gives for this order id;
        // entering it and moving on reaches the finish fragment.
        run.next(w);
        run.next(w);
        ((EditText) w.findViewById(R.id.input_verif_code)).setText(run.code(id));
        run.next(w);
        assertTrue(run.idleUntil(() -> w.findViewById(R.id.btn_continue) != null, 5000));
        assertTrue(w.getSupportFragmentManager().findFragmentById(R.id.container) instanceof OrderFinishFragment);
        assertTrue(run.idleUntil(() -> ((ListView) w.findViewById(R.id.l_list)).getCount() == 2, 5000));  // service fee, surcharge
        // The paid amount is the bill's total, 2 × 12.5 = 25.00, not the service fee plus
        // surcharge of 15 + 3 = 18.
        assertTrue(AppRun.text(w, R.id.finish_has_pay).contains("25.00"));
        w.findViewById(R.id.btn_continue).performClick();
        // Continue closes the working screen.
        assertTrue(w.isFinishing());
    }

    @Test
    public void goodsPriceIsChangedAndAProblemReported() throws Exception {
        WorkRun run = new WorkRun().online();
        // A buy order with a fixed goods price of 40.
        OrderWorkingActivity w = run.take("type=1&service_price=15&name=Milk&items_price=40");
        w.findViewById(R.id.btn_modify_price).performClick();
        Activity change = run.follow(2000);
        ((EditText) change.findViewById(R.id.et_new_price)).setText("45");
        ((EditText) change.findViewById(R.id.et_remark)).setText("Bigger pack");
        // The picture comes from local storage: the popup's local button is tapped, then
        // run.pickPicture supplies the image for add_image_1.
        change.findViewById(R.id.add_image_1).performClick();
        shadowOf(run.app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_local).performClick();
        run.pickPicture(change, R.id.add_image_1);
        change.findViewById(R.id.btn_sure).performClick();
        // Sure asks for confirmation before the change is sent; the change screen finishes after
        // it is accepted.
        ShadowDialog.getLatestDialog().findViewById(R.id.tig_dlg_ok).performClick();
        assertTrue(run.idleUntil(change::isFinishing, 5000));
        run.back(change, w);
        // The order screen then shows 45 as the goods price.
        assertTrue(AppRun.text(w, R.id.product_price).contains("45"));

        w.findViewById(R.id.btn_abnormal).performClick();
        Activity report = run.follow(2000);
        ListView reasons = report.findViewById(R.id.erro_list);
        assertTrue(run.idleUntil(() -> reasons.getCount() > 0, 5000));
        // The second reason, at position 1, is picked once the list has rows; submitting finishes
        // the report screen.
        reasons.performItemClick(null, 1, 1);
        report.findViewById(R.id.fb_submit).performClick();
        assertTrue(run.idleUntil(report::isFinishing, 5000));
    }

    @Test
    public void messageAboutAnOrderNotOnScreenOpensIt() throws Exception {
        WorkRun run = new WorkRun().online();
        // A type 2 order. Its screen is backed out of and closed, so the order is not on screen
        // when the message comes.
        OrderWorkingActivity w = run.take("type=2&service_price=12");
        String id = w.getTaskerOrderInfo().getOrderId();
        w.onBackPressed();
        run.close(w, run.main);

        // the customer asks to cancel; the message opens the order, which asks to agree
        AppRun.postData("/admin/order", "action=user_apply_cancel&order_id=" + id);
        // The cancel request is recorded on the server and then pushed. The push opens an
        // AlertDialogActivity, and agreeing to it opens the working screen for the same order id.
        run.push("{\"order_id\":\"" + id + "\",\"order_type\":\"2\",\"action\":\"user_apply_cancel\",\"content\":\"Cancel?\"}");
        assertTrue(run.follow(3000) instanceof AlertDialogActivity);
        run.answer(AlertDialog.BUTTON_POSITIVE);
        OrderWorkingActivity opened = run.follow(5000);
        assertEquals(id, opened.getTaskerOrderInfo().getOrderId());
        // The opened screen then asks whether to agree to the cancellation, and agreeing finishes
        // it.
        assertTrue(run.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing(), 5000));
        run.answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(run.idleUntil(opened::isFinishing, 5000));
    }

    @Test
    public void stepsCheckWhatTheyNeedFirst() throws Exception {
        WorkRun run = new WorkRun().online();
        // A type 3 order with product Rice and a fixed price of 30.
        OrderWorkingActivity w = run.take("type=3&service_price=9&product=Rice&items_price=30");
        run.next(w);
        // Without a picture the second step does not advance: a toast asks for one and the button
        // still reads Photograph the goods.
        run.next(w);
        assertEquals(w.getString(R.string.add_a_picture), ShadowToast.getTextOfLatestToast());
        assertEquals("Photograph the goods", AppRun.text(w, R.id.btn_next));

        // Once run.photoAndPrice supplies the picture and the price 30, the image view holds a
        // drawable and the step can pass.
        run.photoAndPrice(w, "30");
        assertNotNull(((ImageView) w.findViewById(R.id.add_image_1)).getDrawable());
        run.next(w);
        assertEquals("Goods photographed", AppRun.text(w, R.id.tv_state_title));
        run.next(w);
        // Advancing with an empty code field is refused with a toast. A wrong code, 0000, is
        // refused too, and the code field stays visible for another try.
        run.next(w);
        assertEquals(w.getString(R.string.verification_code_must_be_filled), ShadowToast.getTextOfLatestToast());
        ((EditText) w.findViewById(R.id.input_verif_code)).setText("0000");
        run.next(w);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("receipt code is wrong"));
        assertEquals(View.VISIBLE, w.findViewById(R.id.lay_input_code).getVisibility());
    }

    @Test
    public void billSumsItsLines() {
        // on a phone whose language writes a decimal comma
        Locale.setDefault(Locale.GERMANY);
        // The bill starts from two lines in the text form the screen reads and writes: name, x and
        // quantity, two spaces, then $ and the amount.
        EditBillActivity bill = Robolectric.buildActivity(EditBillActivity.class,
                new Intent().putExtra("data", "Apple x3  $7.5\nTea x1  $2")).setup().get();
        shadowOf(bill).clickMenuItem(R.id.btn_edit);
        ((EditText) bill.findViewById(R.id.edt_name)).setText("Gum");
        ((EditText) bill.findViewById(R.id.edt_price)).setText("0.1");
        bill.findViewById(R.id.btn_add).performClick();
        // Two taps on btn_add raise Gum from 1 to 3. At 0.1 each the line reads x3 $0.3, and sure
        // puts it first.
        bill.findViewById(R.id.btn_add).performClick();
        bill.findViewById(R.id.btn_sure).performClick();
        // Tea runs out: it stays on the bill as x0 at the end
        ListView lines = bill.findViewById(R.id.bill_list);
        // A long press on the third row, Tea, opens a popup of choices. Its third choice sets Tea
        // to x0, which moves the line to the end with amount 0.0.
        lines.getOnItemLongClickListener().onItemLongClick(lines, null, 2, 2);
        ListView choices = shadowOf(bill.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_select);
        choices.performItemClick(null, 2, 2);
        bill.findViewById(R.id.btn_save).performClick();

        Intent result = shadowOf(bill).getResultIntent();
        // num is 3 + 3 + 0 = 6 items and count is 0.3 + 7.5 + 0.0 = 7.8. Every line ends with a
        // newline, the last one included.
        assertEquals("Gum x3  $0.3\nApple x3  $7.5\nTea x0  $0.0\n", result.getStringExtra("data"));
        assertEquals(6, result.getIntExtra("num", 0));
        assertEquals(7.8, result.getDoubleExtra("count", 0), 0);
        // After saving, the area for adding lines is hidden.
        assertFalse(bill.findViewById(R.id.l_add).isShown());
    }
}
