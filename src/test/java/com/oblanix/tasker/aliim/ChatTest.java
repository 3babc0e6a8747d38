/*
 * Checks the IM chat page opened after the app's login: loginIM with a customer ID opens a chat
 * whose title and theme color come from the app. A sent message gets a long-press menu whose first
 * item asks for a translation. The chat is left before the reply, so the reply arrives as a
 * notification on the app's channel with its icon, and sending that notification's intent reopens
 * the chat with the translation as the next row.
 */
package com.oblanix.tasker.aliim;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.oblanix.messaging.Session;
import com.oblanix.tasker.AppRun;
import com.oblanix.tasker.R;
import com.oblanix.tasker.ui.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** A chat opened after the app's login: the IM chat page asks the app's bound chat classes. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Test
    public void chatPageUsesTheAppsLookMenusTranslationAndNotification() throws Exception {
        AppRun run = new AppRun();
        Activity main = Session.logIn(run);
        LoginActivity.loginIM(main, null, "customer_2001");
        Activity chat = run.follow(5000);
        TextView title = (TextView) chat.findViewById(R.id.stub_chatting_title);
        assertEquals("customer_2001", title.getText().toString());
        assertEquals(chat.getResources().getColor(R.color.theme_color), ((ColorDrawable) title.getBackground()).getColor());

        ListView list = (ListView) chat.findViewById(R.id.stub_chatting_messages);
        // The row count before sending is kept as the index the sent message will take; its
        // translation is expected right after it.
        int sent = list.getCount();
        ((EditText) chat.findViewById(R.id.stub_chatting_input)).setText("我到了");
        chat.findViewById(R.id.stub_chatting_send).performClick();
        run.idle(300);
        assertEquals(sent + 1, list.getCount());
        // Long-pressing the sent row opens a menu whose first item asks for the translation.
        list.getOnItemLongClickListener().onItemLongClick(list, null, sent, 0);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("中英翻译", shadowOf(menu).getItems()[0].toString());
        shadowOf(menu).clickOnItem(0);
        // the user leaves the chat before the translation comes: the IM notifies as the app set up
        run.leave(chat);
        run.idleUntil(() -> !run.notifications().isEmpty(), 5000);
        List<Notification> shown = run.notifications();
        // The last notification in the list is taken as the newest.
        Notification note = shown.get(shown.size() - 1);
        assertEquals("tasker_im_message", note.getChannelId());
        assertEquals(R.drawable.app_icon, note.getSmallIcon().getResId());

        // Sending its content intent reopens the chat, with the translation as the row after the
        // sent message.
        note.contentIntent.send();
        Activity again = run.follow(5000);
        list = (ListView) again.findViewById(R.id.stub_chatting_messages);
        assertEquals(sent + 2, list.getCount());
        assertEquals("翻译：I have arrived", ((TextView) list.getAdapter().getView(sent + 1, null, list)).getText().toString());
    }
}
