/*
 * Drives the cart screen through its checkout steps against a fresh in-process backend and checks
 * both the screen and the orders the backend stored. The static helpers chain into one path:
 * fillCart adds two products from their pages, openCart opens the cart from the action bar,
 * toPayment takes it through delivery choices, and pay picks a method and confirms. After each
 * tap, settle waits until the cart's progress dialogs close, because prices arrive from the server
 * asynchronously. Payment screens are not run by the cart itself: handedTo takes the Intent the
 * cart started, and answer feeds that screen's result back.
 */
package com.o2o.hkday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import backend.Backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.paymentactivity.AsiaActivity;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.ralvolix.octopus_lib.PayConstant;
import com.ralvolix.octopus_lib.PayInit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The cart and its checkout (CartSimplifyActivity) from the cart icon, with two products of two shops in it. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "io.card", qualifiers = "w400dp-h1400dp")
public class CartCheckoutTest {

    /**
     * Reset per test; its store is read to assert on the orders that checkouts created.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // Gives every test a backend with seed data only and a signed-out app, so order ids below
        // start at 1007 each time.
        backend = AppTest.freshBackend();
        // fillCart taps product pages, so ProductPagerTest's click handling is reset before each
        // test as well.
        ProductPagerTest.debouncedClicksAgain();
    }

    /** Puts the sliced loaf of the bakery and a hinge of the hardware shop in the cart from their pages. */
    static ProductPager fillCart() {
        // Opens products 501 and 502 on page 0; answer lets page 0's requests finish before its
        // add-to-cart button is tapped.
        ProductPager pager = ProductPagerTest.open(ProductPager.class, 0, "501", "502");
        ProductPagerTest.answer(pager.pages.get(0));
        ProductPagerTest.tap(pager.pages.get(0).findViewById(R.id.addtocart2));
        // The dialog shown after adding is closed with its negative button before the pager moves
        // on.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ((ViewPager) pager.findViewById(R.id.viewpage)).setCurrentItem(1);
        // loaded waits for page 1 to fill once the pager has moved to it.
        ProductPagerTest.tap(ProductPagerTest.loaded(pager, 1).findViewById(R.id.addtocart2));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        return pager;
    }

    /** The cart icon of a screen's action bar. */
    static CartSimplifyActivity openCart(BaseActivity from) {
        shadowOf(from).clickMenuItem(R.id.cart);
        // next fails unless the cart screen is what the menu click started.
        CartSimplifyActivity cart = AppTest.next(from, CartSimplifyActivity.class);
        settle(cart);
        return cart;
    }

    /** Waits for the server's answers: none of the cart's progress dialogs is up any more. */
    static void settle(CartSimplifyActivity cart) {
        // ProgressDialogs are built on a themed wrapper of the activity, so the base context is
        // compared to keep other screens' dialogs from holding the wait.
        AppTest.waitFor("the prices", () -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof ProgressDialog && dialog.isShowing()
                        && ((ContextWrapper) dialog.getContext()).getBaseContext() == cart) {
                    return false;
                }
            }
            return true;
        });
    }

    /**
     * Depth-first collection that includes root itself, so the cart's per-line spinners come back
     * in list order; an empty list means no view has the id.
     */
    static List<View> all(View root, int id) {
        List<View> found = new ArrayList<>();
        if (root.getId() == id) {
            found.add(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(all(((ViewGroup) root).getChildAt(i), id));
        }
        return found;
    }

    static String text(CartSimplifyActivity cart, int id) {
        return ((TextView) cart.findViewById(id)).getText().toString();
    }

    static void next(CartSimplifyActivity cart) {
        cart.findViewById(R.id.continue2).performClick();
        settle(cart);
    }

    /** Step 1 to 3: the loaf picked up at the bakery's branch, the hinge (delivery only) brought by courier. */
    static void toPayment(CartSimplifyActivity cart) {
        ((RadioGroup) cart.findViewById(R.id.shipping_group)).check(R.id.pickup);
        // Choosing pickup with a delivery-only product in the cart brings up a reminder listing
        // that product, and the test expects the hinge in it.
        next(cart);
        Dialog remind = ShadowDialog.getLatestDialog();
        assertEquals("Brass Hinge", ((TextView) ((ListView) remind.findViewById(R.id.product_list)).getAdapter()
                .getView(0, null, null).findViewById(R.id.productname)).getText().toString());
        // textview1 on the reminder dialog moves the checkout on, and settle then waits for
        // repricing.
        remind.findViewById(R.id.textview1).performClick();
        settle(cart);
        // Each line's area spinner is set to its second entry; every change asks the server again,
        // so settle runs after each one rather than once at the end.
        for (View choice : all(cart.findViewById(R.id.cartlist2), R.id.whicharea)) {
            ((Spinner) choice).setSelection(1);
            settle(cart);
        }
        next(cart);
    }

    /** Picks a way to pay in step 3 and confirms the order in step 4. */
    static void pay(CartSimplifyActivity cart, String method) {
        // The payment list has one row above the methods, so a method's index is offset by one;
        // for example, if "Cash" were first it would be row 1.
        int row = CartSimplifyActivity.checkouts.getPayment_methods().indexOf(method) + 1;
        shadowOf((ListView) cart.findViewById(R.id.cartlist3)).performItemClick(row);
        settle(cart);
        next(cart);
        // Octopus gets its own confirmation text, and every other method shares one.
        assertEquals(cart.getString("Octopus".equals(method) ? R.string.octopusconfirmthisorder : R.string.confirmthisorder),
                AppTest.alertMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(cart);
    }

    /** The screen that the cart handed the payment to, once it has started it. */
    static Intent handedTo(CartSimplifyActivity cart, Class<?> type) {
        // peek leaves the Intent queued, so the get that follows returns the same one.
        AppTest.waitFor(type.getSimpleName(), () -> shadowOf(cart).peekNextStartedActivity() != null);
        Intent intent = shadowOf(cart).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Hands a screen's result back to the cart that started it for one. */
    static void answer(CartSimplifyActivity cart, Intent started, Activity payment) {
        // Passes the payment screen's result code and data to the cart as its activity result.
        shadowOf(cart).receiveResult(started, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        settle(cart);
    }

    /**
     * Returns once the first product line with this order id has a "payment" field; it does not
     * look at later lines with that id.
     */
    static void waitForPayment(Backend backend, String orderId) {
        AppTest.waitFor("the payment's answer", () -> {
            for (JsonElement line : made(backend)) {
                if (line.getAsJsonObject().get("order_id").getAsString().equals(orderId)) {
                    return line.getAsJsonObject().has("payment");
                }
            }
            return false;
        });
    }

    /** The product lines of the orders that checkouts made for amy, the seed's orders left out. */
    static JsonArray made(Backend backend) {
        JsonArray made = new JsonArray();
        // Orders of user "1"; only lines that carry checkout_id came from a checkout, and lines
        // without it are left out.
        for (JsonElement line : backend.store.orders("1")) {
            if (line.getAsJsonObject().has("checkout_id")) {
                made.add(line);
            }
        }
        return made;
    }

    /**
     * Each entry reads "order_id status", for example "1007 Pending".
     */
    static List<String> statuses(Backend backend) {
        List<String> statuses = new ArrayList<>();
        for (JsonElement line : made(backend)) {
            statuses.add(line.getAsJsonObject().get("order_id").getAsString() + " " + line.getAsJsonObject().get("status").getAsString());
        }
        return statuses;
    }

    /** A signed-in checkout of the two products, to be paid in the given way. */
    static CartSimplifyActivity checkout(String method) {
        // Signing in first is needed: signed out, the checkout stops at step 1 and opens sign-in
        // instead.
        ProductPagerTest.signIn("amy@example.com", "amy12345");
        CartSimplifyActivity cart = openCart(fillCart());
        toPayment(cart);
        pay(cart, method);
        return cart;
    }

    @Test
    public void theServerPricesEachStepAndACashOrderIsTakenToPayLater() {
        ProductPagerTest.signIn("amy@example.com", "amy12345");
        CartSimplifyActivity cart = openCart(fillCart());

        // Both products at their first option total $80.
        assertEquals("$80.00", text(cart, R.id.totalproductprice));
        ListView lines = cart.findViewById(R.id.cartlist);
        assertEquals("Pine Hardware", ((TextView) lines.getChildAt(1).findViewById(R.id.aoi_name)).getText().toString());
        // Choosing the second entry in the hinge line's option dialog raises the product total by
        // $30, from $80 to $110.
        lines.getChildAt(1).findViewById(R.id.row2).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        settle(cart);
        assertEquals("$110.00", text(cart, R.id.totalproductprice));
        toPayment(cart);
        // The hinge's courier adds $30 of shipping, so the total is 110 + 30 = $140.
        assertEquals("$30.00", text(cart, R.id.totalshippingprice));
        assertEquals("$140.00", text(cart, R.id.totalprice));
        // Row 0 is the row above the payment methods.
        shadowOf((ListView) cart.findViewById(R.id.cartlist3)).performItemClick(0);
        cart.findViewById(R.id.useReward).performClick();
        settle(cart);
        // The reward takes $50 off, so 140 − 50 = $90; it is cancelled and used again to check
        // that it can be applied a second time.
        assertEquals("$50.00", text(cart, R.id.rewardPrice));
        assertEquals("$90.00", text(cart, R.id.totalprice));
        cart.findViewById(R.id.cancelReward).performClick();
        settle(cart);
        assertEquals(View.GONE, cart.findViewById(R.id.rewardPrice).getVisibility());
        cart.findViewById(R.id.useReward).performClick();
        settle(cart);
        pay(cart, "Cash");
        // AppApplication.dialog holds the result dialog that the cart shows once the order is
        // placed.
        assertEquals(cart.getString(R.string.addordersuccess) + "\n" + cart.getString(R.string.successOrderRewardMsg),
                shadowOf((AlertDialog) AppApplication.dialog).getMessage().toString());

        // A cash order empties the cart, because it will be paid later.
        assertTrue(AppApplication.cart_list.isEmpty());
        // One order for each shop, bakery first, numbered after the seed's orders.
        assertEquals(List.of("1007 Pending", "1008 Pending"), statuses(backend));
        JsonArray orders = made(backend);
        // The bakery's order is priced at $50 and the hardware order at $60, together the $110 of
        // products; the $30 of shipping stays on the hinge's order.
        assertEquals("$50.00", orders.get(0).getAsJsonObject().get("price").getAsString());
        assertEquals("$60.00", orders.get(1).getAsJsonObject().get("total").getAsString());
        // The bakery's order is picked up, so it carries the branch address.
        assertEquals("8 Bread Lane, Central", orders.get(0).getAsJsonObject().get("shipping_address").getAsString());
        assertEquals("$30.00", orders.get(1).getAsJsonObject().get("total_shipping").getAsString());
        List<String> footers = new ArrayList<>();
        for (JsonElement line : backend.store.orders("1")) { // the footers: product totals and the points each order spent
            if ("checkout_footer".equals(line.getAsJsonObject().get("type").getAsString()) && line.getAsJsonObject().has("pay_later")) {
                footers.add(line.getAsJsonObject().get("total").getAsString() + " " + line.getAsJsonObject().get("point_cash_dollar").getAsString());
            }
        }
        // The whole $50 of reward points went to the first order and none to the second.
        assertEquals(List.of("$50.00 50.00", "$60.00 0.00"), footers);
    }

    @Test
    public void payPalAndOctopusAreHandedTheOrderAndItStaysUnpaid() throws Exception {
        CartSimplifyActivity cart = checkout("Paypal");

        // Without an option change, PayPal gets the $80 of products plus $30 of shipping, which is
        // 110.0 HKD.
        Intent paypal = handedTo(cart, PaymentActivity.class);
        PayPalPayment payment = paypal.getParcelableExtra(PaymentActivity.EXTRA_PAYMENT);
        assertEquals("110.0", payment.toJSONObject().getString("amount"));
        assertEquals("HKD", payment.toJSONObject().getString("currency_code"));
        shadowOf(cart).receiveResult(paypal, Activity.RESULT_CANCELED, null); // PayPal can't be reached: the user gives up
        settle(cart);
        // A cancelled PayPal payment keeps both cart lines, and its two orders are marked Unpaid.
        assertEquals(2, AppApplication.cart_list.size());
        assertEquals(List.of("1007 Unpaid", "1008 Unpaid"), statuses(backend));

        // Registers a package with this name on the shadow package manager, so the device appears
        // to have it installed when Octopus is chosen.
        PackageInfo octopusApp = new PackageInfo();
        octopusApp.packageName = "com.octopuscards.nfc_reader";
        shadowOf(cart.getPackageManager()).installPackage(octopusApp);
        // Paying again makes two more orders, 1009 and 1010, for the same cart.
        pay(cart, "Octopus");
        Intent octopus = handedTo(cart, com.ralvolix.octopus_lib.PaymentActivity.class);
        // Octopus receives the same 110.0 as a string extra.
        assertEquals("110.0", octopus.getStringExtra(PayConstant.AMOUNT));
        answer(cart, octopus, Robolectric.buildActivity(com.ralvolix.octopus_lib.PaymentActivity.class, octopus).setup().get());

        // 1010 is the last order the Octopus payment made, so waiting on it covers the result
        // being recorded.
        waitForPayment(backend, "1010");
        String result = shadowOf((AlertDialog) AppApplication.dialog).getMessage().toString();
        // The cart's dialog starts with the Octopus label and passes on the gateway's error text.
        assertTrue(result, result.startsWith(cart.getString(R.string.octopus)) && result.contains("Payment Error"));
        assertEquals(List.of("1007 Unpaid", "1008 Unpaid", "1009 Unpaid", "1010 Unpaid"), statuses(backend));
        assertEquals(2, AppApplication.cart_list.size());
    }

    @Test
    public void octopusTakesAnAmountWithCentsToItsGateway() {
        // Builds the Intent the Octopus library makes for a 110.50 amount and runs its screen
        // directly, with no cart involved.
        Intent octopus = new PayInit(RuntimeEnvironment.getApplication(), "1", "344", "110.50", "Octopus-1", "[1]").genIntent();
        Activity payment = Robolectric.buildActivity(com.ralvolix.octopus_lib.PaymentActivity.class, octopus).setup().get();
        assertEquals("Payment Error", shadowOf(payment).getResultIntent().getStringExtra(PayConstant.ERRMSG));
    }

    @Test
    public void anUnpaidAnswerOfTheAlipayGatewayLeavesTheOrderUnpaid() throws Exception {
        // Ali-pay is handed to AsiaActivity, which runs the gateway in a WebView.
        CartSimplifyActivity cart = checkout("Ali-pay");
        Intent alipay = handedTo(cart, AsiaActivity.class);
        answer(cart, alipay, unpaidGateway(alipay));

        waitForPayment(backend, "1008");
        assertEquals(List.of("1007 Unpaid", "1008 Unpaid"), statuses(backend));
        // The second line, order 1008, records the failed payment, and both orders and both cart
        // lines stay.
        assertEquals("Ali-pay fail", made(backend).get(1).getAsJsonObject().get("payment").getAsString());
        assertEquals(2, AppApplication.cart_list.size());
    }

    /** The Alipay gateway's screen, run until the gateway has answered it as an unpaid payment. */
    static AsiaActivity unpaidGateway(Intent alipay) throws Exception {
        AsiaActivity gateway = Robolectric.buildActivity(AsiaActivity.class, alipay).setup().get();
        // Robolectric's WebView loads nothing: the gateway's page is fetched as the WebView would post for it, and
        // the page it sends the WebView on to is handed to the screen's WebViewClient.
        String page = post(Url.getRalvolix(), "amount=" + alipay.getStringExtra("amount") + "&payment_method=Ali-pay&order_id="
                + alipay.getStringExtra("order_id") + "&transaction_id=" + alipay.getStringExtra("transaction_id"));
        // The gateway's reply names the page it forwards to as url=…, which runs up to the next
        // double quote.
        Matcher next = Pattern.compile("url=([^\"]+)").matcher(page);
        assertTrue(page, next.find());
        WebView web = gateway.findViewById(R.id.tip_webView);
        // Passing that page to onPageStarted is how the screen learns the outcome, and it ends
        // with RESULT_FAILED.
        shadowOf(web).getWebViewClient().onPageStarted(web, next.group(1), null);
        assertEquals(AsiaActivity.RESULT_FAILED, shadowOf(gateway).getResultCode());
        return gateway;
    }

    /** A form post with the app's session, as the app's WebView makes it. */
    private static String post(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Having output makes the connection send a POST with the form as its body.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The app's session cookie ties the post to the signed-in user, so the backend can match
        // it to the order.
        connection.setRequestProperty("Cookie", "PHPSESSID=" + AppApplication.getSESSIONID());
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // The whole reply is read as UTF-8 and returned for the regex above.
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void signedOutTheCheckoutAsksForSignInFirst() {
        // Nobody is signed in here, because setUp's fresh backend leaves the app signed out.
        CartSimplifyActivity cart = openCart(fillCart());
        ((RadioGroup) cart.findViewById(R.id.shipping_group)).check(R.id.delivery);

        next(cart);

        // The checkout opens sign-in, and its first step's list stays on screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.VISIBLE, cart.findViewById(R.id.cartlist).getVisibility());
        // No checkout orders reached the backend.
        assertTrue(made(backend).isEmpty());
    }
}
