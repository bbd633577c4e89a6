/*
 * Tests the message centre opened from row 4 of the side menu. The signed-in test reads a message
 * by tapping it and deletes one by long-pressing it, checking the title, the list rows and the
 * Backend's stored messages. The signed-out test shows that the screen closes and hands over to
 * sign-in.
 */
package com.o2o.hkday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.google.gson.JsonElement;
import com.o2o.hkday.message.MessageActivity;
import com.o2o.hkday.model.MessageSummary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The message centre of the side menu. */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    /**
     * The action bar title carries the unread count, for example "Messages (2)".
     */
    private static String title(MessageActivity messages) {
        return String.valueOf(messages.getActionBar().getTitle());
    }

    /**
     * getChildAt counts visible child views, so a position matches a list position only while the
     * list is not scrolled.
     */
    private static String row(ListView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(android.R.id.text1)).getText().toString();
    }

    /**
     * Finds the stored message by its id. It gives null once the message has been deleted.
     */
    private static JsonElement stored(Backend backend, String messageId) {
        return backend.store.find("messages", "message_id", messageId);
    }

    @Test
    public void aTapReadsAMessageAndALongPressDeletesIt() throws Exception {
        Backend backend = AppTest.freshBackend();
        LoginActivity login = AppTest.next(AppTest.launch(), LoginActivity.class);
        ((EditText) login.findViewById(R.id.username_edit)).setText("amy@example.com");
        ((EditText) login.findViewById(R.id.password_edit)).setText("amy12345");
        login.findViewById(R.id.signin_button).performClick();
        AppTest.waitFor("the sign-in", login::isFinishing);
        MainActivity home = AppTest.next(login, MainActivity.class);
        ListFragment menu = (ListFragment) home.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
        // Menu row 4 is the message centre. No row view is passed to the click.
        menu.getListView().performItemClick(null, 4, 4);

        MessageActivity messages = AppTest.next(home, MessageActivity.class);
        ListView list = (ListView) messages.getSlidingMenu().getContent();
        AppTest.waitFor("the messages", () -> list.getChildCount() == 3);
        // Three messages, two of them unread, give "Messages (2)". Reading one drops the count to
        // 1.
        assertEquals("Messages (2)", title(messages));
        assertEquals("Your order has shipped", row(list, 0));

        // Row 1 is message "2". Opening it shows its text in an alert and marks it read in the
        // store.
        list.performItemClick(list.getChildAt(1), 1, 1);
        AppTest.waitFor("the message", () -> "All teas are 10% off until Sunday.".equals(AppTest.alertMessage()));
        assertEquals("Messages (1)", title(messages));
        assertTrue(stored(backend, "2").getAsJsonObject().get("is_read").getAsBoolean());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // Long-pressing row 0 asks first. The positive button deletes message "1", so two rows
        // remain and "Tea week" moves to the top.
        list.getChildAt(0).performLongClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTest.waitFor("the delete", () -> list.getAdapter().getCount() == 2);
        assertNull(stored(backend, "1"));
        assertEquals("Tea week", ((MessageSummary) list.getAdapter().getItem(0)).getTitle());
    }

    @Test
    public void signedOutTheSignInScreenOpensInstead() throws Exception {
        AppTest.freshBackend();
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class)).setup().get();

        // Without a sign-in the screen finishes at once and starts LoginActivity.
        assertTrue(messages.isFinishing());
        AppTest.next(messages, LoginActivity.class);
    }
}
