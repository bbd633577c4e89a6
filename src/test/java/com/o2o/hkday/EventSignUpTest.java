/*
 * Drives the event sign-up opened from an event's product page. signUp fills the page's text
 * option, ticks the agreement, presses buy now, builds SingleEventPaymentActivity from the started
 * intent and waits for the event details to load. confirm then presses continue and accepts the
 * confirmation dialog. session finds the server-side session whose id matches the app's session
 * id, so the tests can watch the sign-in state on the server. One test covers a free event after
 * the server has dropped the customer from the session. The other covers a guest paying by credit
 * card who cancels the PayPal screen.
 */
package com.o2o.hkday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import backend.Backend;
import backend.Session;

import com.google.gson.JsonObject;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.ui.forms.OptionViewText;
import com.paypal.android.sdk.payments.PaymentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The event sign-up (SingleEventPaymentActivity) that an event's buy now opens. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "io.card", qualifiers = "w400dp-h1400dp")
public class EventSignUpTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // Each test starts from a fresh backend, then the pager's and checkout's own reset helpers
        // run.
        backend = AppTest.freshBackend();
        ProductPagerTest.debouncedClicksAgain();
        SingleCheckoutTest.freshCheckout();
    }

    /** An event's page with its one text option answered and its terms agreed, and the sign-up that buy now opens. */
    static SingleEventPaymentActivity signUp(String productId, String answer) {
        ProductStaticStyledPager event = ProductPagerTest.open(ProductStaticStyledPager.class, 0,
                "https://app.shop.example/index.php?route=app/product&product_id=" + productId);
        // The event page is opened by its product URL at index 0. Child 1 of its option list is
        // cast to the text option, so a change in the option order breaks this cast.
        View page = event.pages.get(0);
        ((OptionViewText) ProductPagerTest.options(page).getChildAt(1)).getInputView().setText(answer);
        ((CheckBox) page.findViewById(R.id.extra_agreement)).setChecked(true);
        // Buy now is pressed only after the answer is typed and the agreement ticked.
        ProductPagerTest.tap(page.findViewById(R.id.addtocart2));
        Intent intent = shadowOf(event).getNextStartedActivity();
        SingleEventPaymentActivity signUp = Robolectric.buildActivity(SingleEventPaymentActivity.class, intent).setup().get();
        // The sign-up counts as loaded once the event info box is shown and the typed answer
        // appears among its listed options.
        AppTest.waitFor("the event's details", () -> signUp.findViewById(R.id.event_info_box).isShown()
                && AppTest.textView(signUp.findViewById(R.id.event_signup_option_list), answer) != null);
        return signUp;
    }

    static void confirm(SingleEventPaymentActivity signUp) {
        signUp.findViewById(R.id.button_continue).performClick();
        // Continue must first ask text_confirm_event_reg. The positive button then submits the
        // sign-up.
        assertEquals(signUp.getString(R.string.text_confirm_event_reg), SingleCheckoutTest.dialog());
        SingleCheckoutTest.press(DialogInterface.BUTTON_POSITIVE);
    }

    /** The server's session of the app. */
    private Session session() {
        // A linear search of the backend's sessions. It throws AssertionError when none matches,
        // so a lost session id fails the test at once.
        for (Session session : backend.sessions()) {
            if (session.id.equals(AppApplication.getSESSIONID())) {
                return session;
            }
        }
        throw new AssertionError("no session");
    }

    @Test
    public void aFreeEventSkipsPaymentAndASignInTheServerForgotIsMadeAgain() {
        ProductPagerTest.signIn("amy@example.com", "amy12345");
        SingleEventPaymentActivity signUp = signUp("503", "Amy Chan");
        assertNotNull(AppTest.textView(signUp.findViewById(R.id.event_signup_option_list), "Participant name"));
        assertEquals("Harbour Care", SingleCheckoutTest.text(signUp, R.id.event_vendor));
        // For a free event, both the payment method spinner and the customer info section are
        // hidden.
        assertEquals(View.GONE, signUp.findViewById(R.id.spinner).getVisibility());
        assertEquals(View.GONE, signUp.findViewById(R.id.customer_info_layout).getVisibility());
        session().customerId = null; // the server has forgotten the sign-in

        // Confirming must still succeed with no customer in the server session.
        confirm(signUp);

        // The order line is looked up by customer 1 and product 503.
        JsonObject order = SingleCheckoutTest.line(backend, "1", "503");
        AppTest.waitFor("the result", () -> signUp.getString(R.string.text_event_reg_success).equals(SingleCheckoutTest.dialog()));
        assertEquals("Pending", order.get("status").getAsString());
        assertEquals("Amy Chan", order.getAsJsonArray("option").get(0).getAsJsonObject().get("value").getAsString());
        // Customer 1 back in the session shows that the app signed in again before placing the
        // order.
        assertEquals("1", session().customerId);
    }

    @Test
    public void aGuestsPaidSignUpMakesTheAccountLeavesThePaymentUnpaidAndSignsOutAgain() {
        AppTest.skipToHome();
        SingleEventPaymentActivity signUp = signUp("516", "dan@example.com");
        // A guest is shown the notice about the automatic registration.
        assertTrue(signUp.findViewById(R.id.event_auto_reg_notice).isShown());
        assertEquals("HK$80.00", ((TextView) signUp.findViewById(R.id.event_price)).getText().toString());
        // The payment choice is picked by its combined label, "pay online" and "credit card"
        // joined with a slash.
        SingleCheckoutTest.pick(signUp, R.id.spinner, signUp.getString(R.string.payonline) + "/" + signUp.getString(R.string.creditcard));
        // 80.0 is the HK$80.00 price, as the PayPal amount string stored on the static order.
        AppTest.waitFor("the amount to pay", () -> "80.0".equals(CartSimplifyActivity.orderCreate.getPaypal_amount()));

        confirm(signUp);
        Intent paypal = SingleCheckoutTest.handedTo(signUp, PaymentActivity.class);
        JsonObject dan = backend.store.account("email", "dan@example.com");
        // The e-mail typed as the option answer became a new account, and the session is signed
        // into it before PayPal returns.
        assertEquals(dan.get("customer_id").getAsString(), session().customerId);
        // Passing null data with RESULT_CANCELED stands for the user leaving PayPal without
        // paying.
        shadowOf(signUp).receiveResult(paypal, Activity.RESULT_CANCELED, null); // PayPal can't be reached: the user gives up

        // After the cancel the app signs the guest out again, which clears the customer from the
        // server session.
        AppTest.waitFor("the sign-out", () -> session().customerId == null);
        JsonObject order = SingleCheckoutTest.line(backend, dan.get("customer_id").getAsString(), "516");
        // The order stays in place as Unpaid, with PayPal recorded as the method.
        assertEquals("Unpaid", order.get("status").getAsString());
        assertEquals("Paypal", order.get("payment_method").getAsString());
    }
}
