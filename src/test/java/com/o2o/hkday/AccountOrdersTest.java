/*
 * Drives the account screen's order lists and detail screens under Robolectric against an
 * in-process Backend that is rebuilt and signed into before each test. The static helpers build
 * the account screen, wait for a list to fill, find a row by recursively matching an exact
 * TextView text, and tap that row. The started intent is then either checked with expect or turned
 * into the detail screen with AppTest.next. Each test acts through the detail screen's buttons and
 * dialogs, then reads the backend's stored order rows to see what the app changed. Several tests
 * also feed a finished detail's result back to the account screen and check that its list
 * refreshes.
 */
package com.o2o.hkday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.o2o.hkday.constant.Request_ResultCode;
import com.o2o.hkday.ui.TransparentProgressDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account's orders: the list of each kind, and the detail screens with what they do to the order. */
@RunWith(RobolectricTestRunner.class)
public class AccountOrdersTest {

    /**
     * Created fresh for each test; its store is read, and in one test edited, to check what the
     * app sent.
     */
    private Backend backend;
    /**
     * The signed-in login screen, used as the starting activity for every account intent.
     */
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        // The backend must exist before signIn so that the sign-in's session belongs to this
        // test's store.
        backend = AppTest.freshBackend();
        login = AppTest.signIn("amy@example.com", "amy12345");
    }

    /** The account screen as the side menu opens it. */
    static UserActivity account(Activity from, int moreflag) {
        // The moreflag extra chooses what the account screen opens on: 0 is used here for the
        // order list, and AccountTabsTest uses 2 for favourites.
        return Robolectric.buildActivity(UserActivity.class, new Intent(from, UserActivity.class).putExtra("moreflag", moreflag))
                .setup().get();
    }

    /** Waits for the list to show and taps the row that shows the given text. */
    static void tapRow(Activity screen, int listId, String text) {
        // Polls until some row shows the text; the message names what was awaited if it never
        // appears.
        AppTest.waitFor("a row that shows " + text, () -> row(list(screen, listId), text) >= 0);
        // The list and index are looked up again after the wait, and the list call also waits
        // until it is shown with at least one row.
        AbsListView list = list(screen, listId);
        int i = row(list, text);
        // Clicks with a newly built view for position i, because getView with a null convertView
        // inflates one instead of reusing an on-screen child.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
    }

    static AbsListView list(Activity screen, int listId) {
        // Waits until the list exists, is shown, has an adapter and has at least one row. An empty
        // list never satisfies this, so checks that a list emptied out use row on the raw view
        // instead.
        AppTest.waitFor("the list", () -> {
            AbsListView list = screen.findViewById(listId);
            return list != null && list.isShown() && list.getAdapter() != null && list.getAdapter().getCount() > 0;
        });
        return screen.findViewById(listId);
    }

    /** The position of the list's first row that shows the given text, or -1. */
    static int row(AbsListView list, String text) {
        // Every adapter position is built and searched, so rows scrolled off screen are found too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (shows(list.getAdapter().getView(i, null, list), text)) {
                return i;
            }
        }
        return -1;
    }

    static boolean shows(View view, String text) {
        // The whole text must be equal, not contained: "Shipped" matches only a TextView whose
        // text is exactly "Shipped".
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        // Searches depth first. For a view that is not a ViewGroup the loop condition fails at
        // once, so only the view itself was checked.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    static String text(Activity screen, int id) {
        // The id must name a TextView on that screen, or the cast or the null view throws.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private <T extends Activity> T openOrder(String name, Class<T> type) {
        // Opens from a new account screen on the order list, which is moreflag 0.
        return openOrder(account(login, 0), name, type);
    }

    /** The order's detail as the account's order list opens it; its intent is the request it answers. */
    private <T extends Activity> T openOrder(UserActivity account, String name, Class<T> type) {
        // Taps the row, takes the started detail screen, then waits until it has loaded that
        // order. Event registrations show their name in eventName and every other type in
        // product_name.
        tapRow(account, R.id.order_list, name);
        T detail = AppTest.next(account, type);
        AppTest.waitFor("the order", () -> name.equals(text(detail, type == EventDetailActivity.class ? R.id.eventName : R.id.product_name)));
        return detail;
    }

    /**
     * Reads the live store object, so it reflects the backend's later edits. Rows without
     * order_product_id are skipped, and an unknown id fails the test.
     */
    private JsonObject row(String orderProductId) {
        for (JsonElement e : backend.store.get("orders").getAsJsonArray()) {
            JsonObject row = e.getAsJsonObject();
            if (row.has("order_product_id") && orderProductId.equals(row.get("order_product_id").getAsString())) {
                return row;
            }
        }
        throw new AssertionError("no order product " + orderProductId);
    }

    private static void confirm() {
        // Asserts the latest alert dialog is still shown before pressing its positive button, so a
        // dialog that was already dismissed cannot be confirmed by mistake.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static Intent expect(Activity from, Class<?> type, String orderProductId) {
        // getNextStartedActivity consumes the intent, so each expect after a tap checks the
        // activity that tap started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        assertEquals(orderProductId, intent.getStringExtra("order_product_id"));
        return intent;
    }

    @Test
    public void ordersOfEachKindShowTheirStatusAndOpenTheDetailTheirTypeCallsFor() {
        UserActivity account = account(login, 0);

        tapRow(account, R.id.order_list, "Jasmine Tea");
        // Jasmine Tea opens the plain order detail with pos 1, while the code and coupon orders
        // open CodeOrderDetailActivity.
        assertEquals(1, expect(account, OrderDetailActivity.class, "5001").getIntExtra("pos", -1));
        tapRow(account, R.id.order_list, "Foot Massage, 45 min");
        expect(account, CodeOrderDetailActivity.class, "5004");
        tapRow(account, R.id.order_list, "Lunch Set Coupon");
        expect(account, CodeOrderDetailActivity.class, "5005");
        AbsListView list = list(account, R.id.order_list);
        // The status labels must sit on rows after the first. Linen Shirt is absent from this list
        // because it appears only on the radio4 list below.
        assertTrue(row(list, "Shipped") > 0 && row(list, "Ready for pick-up") > 0 && row(list, "Paid") > 0);
        assertEquals(-1, row(list, "Linen Shirt"));

        // radio_event switches the same list to event registrations.
        account.findViewById(R.id.radio_event).performClick();
        tapRow(account, R.id.order_list, "Harbour Clean-up Day");
        expect(account, EventDetailActivity.class, "5007");

        // radio4 shows finished orders; the event tab under it then lists the finished
        // registration Charity Run.
        account.findViewById(R.id.radio4).performClick();
        tapRow(account, R.id.order_list, "Linen Shirt");
        expect(account, HistoryDetailActivity.class, "5006");
        account.findViewById(R.id.radio_event).performClick();
        tapRow(account, R.id.order_list, "Charity Run 5 km");
        expect(account, EventDetailActivity.class, "5008");
    }

    @Test
    public void anExpiredSessionSignsInAgainAndTheOrdersLoad() {
        // Clearing every session's customer id makes the server treat the app as signed out, so
        // the orders can load only after the app signs in again.
        backend.sessions().forEach(s -> s.customerId = null);

        UserActivity account = account(login, 0);

        tapRow(account, R.id.order_list, "Jasmine Tea");
        expect(account, OrderDetailActivity.class, "5001");
        // Proves that a sign-in ran and bound a session to customer "1" again.
        assertTrue(backend.sessions().stream().anyMatch(s -> "1".equals(s.customerId)));
    }

    @Test
    public void theQrCodeShowsUntilTheVendorScansIt() {
        OrderDetailActivity detail = openOrder("Egg Tarts, box of 6", OrderDetailActivity.class);
        AppTest.waitFor("the QR code", () -> detail.findViewById(R.id.qr_code_btn).isShown());
        detail.findViewById(R.id.qr_code_btn).performClick();
        AlertDialog qr = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(qr.isShowing());
        // The dialog must show the order's stored qr_token as text.
        assertTrue(shows(qr.getWindow().getDecorView(), row("5002").get("qr_token").getAsString()));

        // Lets at least three seconds of real time pass while the status is unchanged, so a poll
        // runs that must not close the screen.
        long polled = System.currentTimeMillis() + 3000;
        AppTest.waitFor("a poll", () -> System.currentTimeMillis() > polled);
        assertFalse(detail.isFinishing());
        // The edit is made under the store's lock, so it does not interleave with other code that
        // synchronizes on the same store.
        synchronized (backend.store) {
            // The test treats setting product_status_id to "5" as the vendor's scan, which the
            // next poll should see.
            row("5002").addProperty("product_status_id", "5");
        }

        AppTest.waitFor("the check-in", detail::isFinishing);
        assertFalse(qr.isShowing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // The result asks the account screen to select the radio4 tab.
        assertEquals(R.id.radio4, Request_ResultCode.getChangeSelectedEventPayload(shadowOf(detail).getResultIntent()));
    }

    @Test
    public void aComplaintIsSentAndReceiptConfirmedCompletesTheOrder() {
        OrderDetailActivity detail = openOrder("Jasmine Tea", OrderDetailActivity.class);
        assertEquals("Shipped", text(detail, R.id.status));
        detail.findViewById(R.id.complain).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.complainTitle)).setText("Tin dented");
        ((EditText) dialog.findViewById(R.id.complainContent)).setText("The gift tin came dented.");
        // Sending the complaint finishes the detail screen; the stored complaint then carries the
        // order product id, its vendor and the title.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTest.waitFor("the complaint", detail::isFinishing);
        JsonObject complaint = backend.store.get("complaints").getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("5001", complaint.get("order_product_id").getAsString());
        assertEquals("11", complaint.get("vendor_id").getAsString());
        assertEquals("Tin dented", complaint.get("title").getAsString());

        // A new account screen is built, since the complaint closed the earlier detail.
        UserActivity account = account(login, 0);
        OrderDetailActivity received = openOrder(account, "Jasmine Tea", OrderDetailActivity.class);
        received.findViewById(R.id.satisfy).performClick();
        confirm();
        AppTest.waitFor("the receipt", received::isFinishing);
        assertEquals("5", row("5001").get("product_status_id").getAsString());
        assertEquals("5", row("5001").get("order_status_id").getAsString());
        // Delivers the detail's result to the account screen as if it had returned, then idles the
        // main looper so the list's refresh runs before the check.
        shadowOf(account).receiveResult(received.getIntent(), shadowOf(received).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
        // The completed order has left the open list and shows under radio4, opening the history
        // detail.
        assertFalse(shows(account.findViewById(R.id.order_list), "Jasmine Tea"));

        account = account(login, 0);
        account.findViewById(R.id.radio4).performClick();
        tapRow(account, R.id.order_list, "Jasmine Tea");
        expect(account, HistoryDetailActivity.class, "5001");
    }

    @Test
    public void anEmptyComplaintIsNotSent() {
        OrderDetailActivity detail = openOrder("Jasmine Tea", OrderDetailActivity.class);
        detail.findViewById(R.id.complain).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.complainTitle)).setText("Tin dented");
        // Only the title was filled, so the content check should refuse the send.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals(detail.getString(R.string.inputcomplaincontent), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertFalse(detail.isFinishing());
        // No complaints array exists at all, meaning nothing reached the backend.
        assertNull(backend.store.get("complaints"));
    }

    @Test
    public void thePickupsOfAnOrderAreRedeemedTogetherWithTheShopsCode() {
        UserActivity account = account(login, 0);
        OrderDetailActivity detail = openOrder(account, "Milk Tea Set", OrderDetailActivity.class);
        assertTrue(detail.findViewById(R.id.instore_pickup_layout).isShown());
        ((EditText) detail.findViewById(R.id.pickup_code)).setText("2468");
        detail.findViewById(R.id.confirm_pickup).performClick();
        AppTest.waitFor("the pick-up list", () -> ShadowDialog.getLatestDialog().findViewById(R.id.batch_list) != null);
        Dialog list = ShadowDialog.getLatestDialog();
        assertEquals(2, ((ListView) list.findViewById(R.id.batch_list)).getAdapter().getCount());
        ((CheckBox) list.findViewById(R.id.select_all)).setChecked(true);
        list.findViewById(R.id.confirm).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();

        AppTest.waitFor("the redeem", detail::isFinishing);
        // Both order products become status "5", and the order holding 5003 is marked complete as
        // well.
        assertEquals("5", row("5002").get("product_status_id").getAsString());
        assertEquals("5", row("5003").get("product_status_id").getAsString());
        assertEquals("5", row("5003").get("order_status_id").getAsString());
        shadowOf(account).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), null);
        // Uses row on the raw view rather than list, which would wait for rows forever once the
        // list is empty.
        AppTest.waitFor("the orders fetched again", () -> row((AbsListView) account.findViewById(R.id.order_list), "Milk Tea Set") < 0);
    }

    @Test
    public void codeAndCouponOrdersConfirmTheirUseOnce() {
        CodeOrderDetailActivity code = openOrder("Foot Massage, 45 min", CodeOrderDetailActivity.class);
        // The code stays hidden behind the "click to show" text until use is confirmed.
        assertEquals(code.getString(R.string.clicktoshow), text(code, R.id.picknumber));
        code.findViewById(R.id.confirmpickup).performClick();
        confirm();
        AppTest.waitFor("the confirm", () -> "Used".equals(text(code, R.id.status)));
        // After confirming, the stored code is shown, the button is hidden, a pick-up time
        // replaces "NA" and the stored status becomes "23".
        assertEquals(row("5004").get("code").getAsString(), text(code, R.id.picknumber));
        assertFalse(code.findViewById(R.id.confirmpickup).isShown());
        assertFalse("NA".equals(text(code, R.id.pickuptime)));
        assertEquals("23", row("5004").get("product_status_id").getAsString());

        CodeOrderDetailActivity coupon = openOrder("Lunch Set Coupon", CodeOrderDetailActivity.class);
        coupon.findViewById(R.id.confirmpickup).performClick();
        confirm();
        AppTest.waitFor("the confirm", () -> "Used".equals(text(coupon, R.id.status)));
        assertEquals(row("5005").get("code").getAsString(), text(coupon, R.id.picknumber));
        // For the coupon, the confirm also marks its whole order as status "5".
        assertEquals("5", row("5005").get("order_status_id").getAsString());
    }

    @Test
    public void historyAndEventRegistrationShowTheirOrder() {
        UserActivity account = account(login, 0);
        account.findViewById(R.id.radio4).performClick();
        tapRow(account, R.id.order_list, "Linen Shirt");
        HistoryDetailActivity history = AppTest.next(account, HistoryDetailActivity.class);
        AppTest.waitFor("the order", () -> "Linen Shirt".equals(text(history, R.id.product_name)));
        // The history detail shows the stored status, shop and order number.
        assertEquals("Complete", text(history, R.id.status));
        assertEquals("Thread Lane", text(history, R.id.shop_name));
        assertEquals("#1004", text(history, R.id.ordernumber));

        EventDetailActivity event = openOrderOnEventTab(account, "Harbour Clean-up Day");
        // The free registration shows the free-price text, its event date, and the chosen option
        // with its value.
        assertEquals(event.getString(R.string.text_free), text(event, R.id.price_heading));
        assertEquals("20 Jan 2027", text(event, R.id.eventDate));
        assertTrue(shows(event.findViewById(R.id.event_option_section), "T-shirt size")
                && shows(event.findViewById(R.id.event_option_section), "M"));
    }

    private EventDetailActivity openOrderOnEventTab(UserActivity account, String name) {
        // Goes back to radio1 and waits until the event tab exists and no progress dialog is
        // showing, so the tab switch does not race a load still in flight.
        account.findViewById(R.id.radio1).performClick();
        AppTest.waitFor("the orders", () -> account.findViewById(R.id.radio_event) != null
                && ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof TransparentProgressDialog && d.isShowing()));
        account.findViewById(R.id.radio_event).performClick();
        tapRow(account, R.id.order_list, name);
        EventDetailActivity event = AppTest.next(account, EventDetailActivity.class);
        AppTest.waitFor("the registration", () -> name.equals(text(event, R.id.eventName)));
        return event;
    }
}
