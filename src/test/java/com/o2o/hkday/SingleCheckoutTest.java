/*
 * Buys a single product through its buy-now button and follows the order through the one-item
 * checkouts under Robolectric, each test against a fresh backend. The app keeps checkout choices
 * in static fields that outlive screens, so setUp clears them through freshCheckout before every
 * test, and other test classes reuse these static helpers. Payment gateways, the camera, the
 * gallery and sign-in are never really run: each started intent is taken with handedTo or
 * getNextStartedActivity, and a result is fed back with receiveResult. Each test then reads the
 * order line that the backend stored and checks its fields.
 */
package com.o2o.hkday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import backend.Backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.customactivity.CharityPayActivity;
import com.o2o.hkday.customactivity.ThreeHKPayActivity;
import com.o2o.hkday.helper.ProductConstantMethod;
import com.o2o.hkday.paymentactivity.AsiaActivity;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PaymentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;

/** The one-item checkouts (SinglePaymentActivity, ThreeHKPayActivity, CharityPayActivity) that a product's buy now opens. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "io.card", qualifiers = "w400dp-h1400dp")
public class SingleCheckoutTest {

    /**
     * Created anew in setUp, so orders and uploads from one test are never counted in another.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = AppTest.freshBackend();
        ProductPagerTest.debouncedClicksAgain();
        // Must run before any checkout opens, because the checkout screens start from these static
        // fields.
        freshCheckout();
    }

    /** The checkout's details that the app keeps while it runs (choices, address, save-to-profile), as a new start has them. */
    static void freshCheckout() {
        // Static fields persist across tests in the same JVM, so a previous test's choices,
        // shipping address or ticked address box would otherwise prefill the next checkout.
        CartSimplifyActivity.spinnerselect.clear();
        CartSimplifyActivity.shipping_address = null;
        CartSimplifyActivity.isAddressChecked = false;
        CartActivity.select.clear();
    }

    /** Buy now on a product's page, and the checkout screen that it opens. */
    static <T extends Activity> T buyNow(String productId, Class<T> type) {
        // Opens the product's page at position 0 and taps buy now (addtocart2) on its first page;
        // AppTest.next then yields the checkout screen of the expected type.
        ProductPager pager = ProductPagerTest.open(ProductPager.class, 0, productId);
        ProductPagerTest.tap(pager.pages.get(0).findViewById(R.id.addtocart2));
        return AppTest.next(pager, type);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Picks the entry of a spinner that shows the given text. */
    static void pick(Activity screen, int id, String shown) {
        Spinner spinner = screen.findViewById(id);
        // Spinner entries arrive after a load, so the adapter is awaited first; each entry is
        // compared by String.valueOf, and a text with no matching entry fails with that text.
        AppTest.waitFor(shown, () -> spinner.getAdapter() != null);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (shown.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                spinner.setSelection(i);
                // A condition that always holds still lets the queued work run, so the app's
                // selection listener has acted before the caller goes on.
                AppTest.waitFor("the choice", () -> true);
                return;
            }
        }
        throw new AssertionError(shown + " is not offered");
    }

    /** The message of the app's own dialog on screen, or null. */
    static String dialog() {
        // AppApplication.dialog holds the dialog the app last showed; this returns null when it is
        // unset or already dismissed, so waits can poll it.
        return AppApplication.dialog != null && AppApplication.dialog.isShowing()
                ? String.valueOf(shadowOf((AlertDialog) AppApplication.dialog).getMessage()) : null;
    }

    /**
     * Expects AppApplication.dialog to hold an AlertDialog that has the given button.
     */
    static void press(int button) {
        ((AlertDialog) AppApplication.dialog).getButton(button).performClick();
    }

    /** Confirms the order on the checkout's dialog. */
    static void confirm(Activity screen, String question) {
        screen.findViewById(R.id.button_continue).performClick();
        // Waiting for the exact question keeps the press from hitting the button of an earlier
        // dialog still stored in AppApplication.dialog.
        AppTest.waitFor(question, () -> question.equals(dialog()));
        press(DialogInterface.BUTTON_POSITIVE);
    }

    static Intent handedTo(Activity screen, Class<?> type) {
        // Waits until some start is queued, then takes it off the queue, so later checks see only
        // newer starts.
        AppTest.waitFor(type.getSimpleName(), () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The order line that a checkout made of the product, once it is there. */
    static JsonObject line(Backend backend, String customerId, String productId) {
        // A one-element array lets the lambda store what it finds; because the loop does not stop,
        // the last matching line wins, and lines without product_id compare to null and are
        // skipped.
        JsonObject[] found = new JsonObject[1];
        AppTest.waitFor("the order of " + productId, () -> {
            for (JsonElement e : backend.store.orders(customerId)) {
                if (productId.equals(e.getAsJsonObject().has("product_id") ? e.getAsJsonObject().get("product_id").getAsString() : null)) {
                    found[0] = e.getAsJsonObject();
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void aServiceIsDeliveredOnTheDayAndTimeChosenAndPayPalLeavesItUnpaid() {
        ProductPagerTest.signIn("amy@example.com", "amy12345");
        SinglePaymentActivity checkout = buyNow("510", SinglePaymentActivity.class);
        AppTest.waitFor("the delivery choices", () -> checkout.findViewById(R.id.shipping_area).isShown());
        assertEquals("Birthday Cake Delivery", text(checkout, R.id.product_name));
        assertEquals("Amy", text(checkout, R.id.name));
        ((EditText) checkout.findViewById(R.id.name)).setText("Amy Chan");
        ((EditText) checkout.findViewById(R.id.telephone)).setText("98765432");
        ((CheckBox) checkout.findViewById(R.id.address_checkbox)).setChecked(true);
        ((EditText) checkout.findViewById(R.id.address)).setText("2 Tea Street, Central");
        // The payment option's text is two string resources joined by a slash, as the spinner
        // shows it.
        pick(checkout, R.id.spinner, checkout.getString(R.string.payonline) + "/" + checkout.getString(R.string.creditcard));
        pick(checkout, R.id.whicharea, "Bakery van, next morning");
        // The amount is set on the static orderCreate only once payment method and area are both
        // chosen; the HK$280.00 total shown includes the $20.00 shipping of this area.
        AppTest.waitFor("the amount to pay", () -> "280.0".equals(CartSimplifyActivity.orderCreate.getPaypal_amount()));
        assertEquals("HK$280.00", text(checkout, R.id.totalprice));
        assertEquals("$20.00", text(checkout, R.id.totalshippingprice));
        ((Spinner) checkout.findViewById(R.id.preferred_date)).setSelection(1);
        pick(checkout, R.id.preferred_time, "14:00-18:00");

        confirm(checkout, checkout.getString(R.string.confirmthisorder));
        Intent paypal = handedTo(checkout, PaymentActivity.class);
        assertEquals("280.0", ((PayPalPayment) paypal.getParcelableExtra(PaymentActivity.EXTRA_PAYMENT)).toJSONObject().optString("amount"));
        shadowOf(checkout).receiveResult(paypal, Activity.RESULT_CANCELED, null); // PayPal can't be reached: the user gives up

        // Even a cancelled PayPal payment leaves a stored order, with method Paypal and status
        // Unpaid.
        JsonObject order = line(backend, "1", "510");
        assertEquals("Paypal", order.get("payment_method").getAsString());
        assertEquals("Unpaid", order.get("status").getAsString());
        assertEquals("2 Tea Street, Central", order.get("shipping_address").getAsString());
        assertEquals("$20.00", order.get("total_shipping").getAsString());
        assertEquals(LocalDate.now().plusDays(1).toString(), order.get("delivery_date").getAsString());
        assertEquals("14:00-18:00", order.get("delivery_time").getAsString());
        JsonObject amy = backend.store.account("customer_id", "1");
        // The name and phone typed at checkout are written to Amy's account asynchronously, hence
        // the wait.
        AppTest.waitFor("the saved details", () -> "Amy Chan".equals(amy.get("firstname").getAsString()));
        assertEquals("98765432", amy.get("telephone").getAsString());
    }

    @Test
    public void aPickupIsFetchedFromTheBranchChosenAndAnUnpaidAlipayAnswerLeavesItUnpaid() throws Exception {
        ProductPagerTest.signIn("amy@example.com", "amy12345");
        SinglePaymentActivity checkout = buyNow("511", SinglePaymentActivity.class);
        AppTest.waitFor("the branches", () -> checkout.findViewById(R.id.pickup_address).isShown());
        pick(checkout, R.id.whicharea, "Morning Bakery, Central");
        // Choosing the branch fills the pickup address, and the same address becomes the order's
        // shipping_address.
        assertEquals("8 Bread Lane, Central", text(checkout, R.id.pickup_address));
        pick(checkout, R.id.spinner, checkout.getString(R.string.alipay));
        AppTest.waitFor("the amount to pay", () -> "180.0".equals(CartSimplifyActivity.orderCreate.getAlipay_amount()));

        confirm(checkout, checkout.getString(R.string.confirmthisorder));
        Intent alipay = handedTo(checkout, AsiaActivity.class);
        // unpaidGateway runs the gateway screen to an unpaid answer, and its result code and data
        // are passed back to the checkout.
        AsiaActivity gateway = CartCheckoutTest.unpaidGateway(alipay);
        shadowOf(checkout).receiveResult(alipay, shadowOf(gateway).getResultCode(), shadowOf(gateway).getResultIntent());

        JsonObject order = line(backend, "1", "511");
        // The payment field appears only after the checkout has sent the gateway's answer to the
        // backend.
        AppTest.waitFor("the gateway's answer", () -> order.has("payment"));
        assertEquals("Ali-pay fail", order.get("payment").getAsString());
        assertEquals("Unpaid", order.get("status").getAsString());
        assertEquals("8 Bread Lane, Central", order.get("shipping_address").getAsString());
        assertEquals(null, shadowOf(checkout).getNextStartedActivity()); // the gateway is not opened again
    }

    /** Takes a photo for one of the two picture fields from the camera, as the camera would. */
    static void fromCamera(SinglePaymentActivity checkout, int field) throws Exception {
        // Touching the field opens a dialog whose negative button chooses the camera; a real JPEG
        // is written at the output path before RESULT_OK, because the result carries no data and
        // the app reads the photo from that file.
        AppTest.touch(checkout.findViewById(field));
        press(DialogInterface.BUTTON_NEGATIVE);
        Intent camera = shadowOf(checkout).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        save(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        shadowOf(checkout).receiveResult(camera, Activity.RESULT_OK, null);
    }

    static void save(String path) throws Exception {
        // Creates the parent directories, then writes a 40 by 30 bitmap as a JPEG at quality 90,
        // so the app can decode a real image.
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @Test
    public void aTownGasEnquiryTakesItsPhotosFromCameraAndGalleryAndIsTakenToPayLater() throws Exception {
        // Mounted storage and the camera permission let the camera path proceed; the storage read
        // permission is deliberately not granted yet.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ProductPagerTest.signIn("amy@example.com", "amy12345");
        SinglePaymentActivity checkout = buyNow("515", SinglePaymentActivity.class);
        AppTest.waitFor("the installation details", () -> checkout.findViewById(R.id.installation_address).isShown());
        ((EditText) checkout.findViewById(R.id.receivername)).setText("Amy Chan");
        ((EditText) checkout.findViewById(R.id.receiverphone)).setText("91234567");
        ((EditText) checkout.findViewById(R.id.install_address)).setText("1 Tea Street, Central");
        pick(checkout, R.id.spinner, checkout.getString(R.string.billpay));
        // For this product, continue first shows a questionnaire, and the confirm question comes
        // only on the next continue.
        checkout.findViewById(R.id.button_continue).performClick();
        AppTest.waitFor("the questionnaire", () -> AppTest.textView(checkout.findViewById(R.id.questionlay), "Where is the water heater?") != null);

        fromCamera(checkout, R.id.upload1);
        AppTest.touch(checkout.findViewById(R.id.upload2));
        // The positive button chooses the gallery; without read permission the app asks for it,
        // and the answer -1 (PERMISSION_DENIED) must show the operation-failed dialog.
        press(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest asked = shadowOf(checkout).getLastRequestedPermission();
        checkout.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {-1}); // refused
        assertEquals(checkout.getString(R.string.operationfailed), dialog());
        // After the grant, the same touch starts an ACTION_PICK, and the picked file is returned
        // as the result's data Uri.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        AppTest.touch(checkout.findViewById(R.id.upload2));
        press(DialogInterface.BUTTON_POSITIVE);
        Intent gallery = shadowOf(checkout).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "meter.jpg");
        save(picked.getPath());
        shadowOf(checkout).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        confirm(checkout, checkout.getString(R.string.confirmthisorder));

        JsonObject order = line(backend, "1", "515");
        AppTest.waitFor("the result", () -> String.valueOf(dialog()).startsWith(checkout.getString(R.string.addordersuccess)));
        assertEquals("Pending", order.get("status").getAsString());
        assertEquals("Enquiry", order.get("payment_method").getAsString());
        assertEquals("1 Tea Street, Central", order.get("installation_address").getAsString());
        // The questionnaire answer is stored in the order under its question id.
        assertEquals("3311", order.getAsJsonObject("questions").get("331").getAsString());
        assertEquals(2, order.getAsJsonArray("images").size());
        // Two images were uploaded, one from the camera and one from the gallery.
        assertEquals(2, backend.store.get("uploads").getAsJsonArray().size());
        // Pressing OK on the success dialog opens the user screen.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(UserActivity.class.getName(), shadowOf(checkout).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEmptyPhoneIsRefused() {
        ProductPagerTest.signIn("amy@example.com", "amy12345");
        SinglePaymentActivity checkout = buyNow("513", SinglePaymentActivity.class);
        AppTest.waitFor("the price", () -> "HK$50.00".equals(text(checkout, R.id.totalprice)));
        ((EditText) checkout.findViewById(R.id.telephone)).setText("");
        pick(checkout, R.id.spinner, checkout.getString(R.string.payonline) + "/" + checkout.getString(R.string.creditcard));
        AppTest.waitFor("the amount to pay", () -> "50.0".equals(CartSimplifyActivity.orderCreate.getPaypal_amount()));

        checkout.findViewById(R.id.button_continue).performClick();

        assertEquals(checkout.getString(R.string.pleaseinputalldelivery), dialog());
        assertTrue(CartCheckoutTest.made(backend).isEmpty());
    }

    @Test
    public void aGuestsTopUpIsVerifiedOrderedAndHandedToTheAccountSignedInAfterwards() {
        AppTest.skipToHome();
        SinglePaymentActivity checkout = buyNow("506", SinglePaymentActivity.class);
        AppTest.waitFor("the price", () -> "HK$100.00".equals(text(checkout, R.id.totalprice)));
        // A guest gets no customer-details section on the checkout.
        assertEquals(View.GONE, checkout.findViewById(R.id.customer_info_layout).getVisibility());
        // This option sends a guest to the top-up screen when continue is pressed.
        pick(checkout, R.id.spinner, checkout.getString(R.string.cash7));
        checkout.findViewById(R.id.button_continue).performClick();
        ThreeHKPayActivity topUp = AppTest.next(checkout, ThreeHKPayActivity.class);

        ((EditText) topUp.findViewById(R.id.phonenumber)).setText("61234567");
        ((EditText) topUp.findViewById(R.id.verificationcode)).setText("1111");
        // Code 1111 fails the check, and continue without a verified code only shows a toast; code
        // 2468 passes and shows a balance ending in 150.00.
        topUp.findViewById(R.id.verify).performClick();
        AppTest.waitFor("the check", () -> topUp.getString(R.string.verifyfailed).equals(text(topUp, R.id.verificationhint)));
        topUp.findViewById(R.id.continue2).performClick();
        assertEquals(topUp.getString(R.string.pleaseinputcorrectverificationcode), ShadowToast.getTextOfLatestToast());
        ((EditText) topUp.findViewById(R.id.verificationcode)).setText("2468");
        topUp.findViewById(R.id.verify).performClick();
        AppTest.waitFor("the balance", () -> text(topUp, R.id.verificationhint).endsWith("150.00"));
        topUp.findViewById(R.id.continue2).performClick();
        assertEquals(topUp.getString(R.string.confirmthisorder), dialog());
        press(DialogInterface.BUTTON_POSITIVE);

        AppTest.waitFor("the result", () -> AppApplication.dialog != null && AppApplication.dialog.isShowing()
                && topUp.getString(R.string.threehkpaysuccess).equals(String.valueOf(shadowOf((AlertDialog) AppApplication.dialog).getTitle())));
        JsonObject order = null;
        // A guest's customer id is generated with the prefix "guest-", so the order is searched
        // among all orders, not by customer.
        for (JsonElement e : backend.store.get("orders").getAsJsonArray()) {
            if ("506".equals(e.getAsJsonObject().has("product_id") ? e.getAsJsonObject().get("product_id").getAsString() : null)) {
                order = e.getAsJsonObject();
            }
        }
        assertEquals("Pending", order.get("status").getAsString());
        assertTrue(order.get("customer_id").getAsString().startsWith("guest-"));
        // Pressing OK on the success dialog starts sign-in; that intent is run in a real
        // LoginActivity, and its result is handed back to the top-up screen.
        press(DialogInterface.BUTTON_POSITIVE);
        Intent signIn = shadowOf(topUp).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, signIn).setup().get();
        ((EditText) login.findViewById(R.id.username_edit)).setText("amy@example.com");
        ((EditText) login.findViewById(R.id.password_edit)).setText("amy12345");
        login.findViewById(R.id.signin_button).performClick();
        AppTest.waitFor("the sign-in", login::isFinishing);
        shadowOf(topUp).receiveResult(signIn, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());

        // After sign-in the order shows up under customer 1, still carrying the verified phone
        // number.
        JsonObject handed = line(backend, "1", "506");
        assertEquals("61234567", handed.get("msisdn").getAsString());
        AppTest.waitFor("the top-up screen to close", topUp::isFinishing);
        assertEquals(topUp.getString(R.string.addorderhistorysuccess), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDonationOpenedThroughGotoCharityIsTakenToPayLater() throws Exception {
        ProductPagerTest.signIn("amy@example.com", "amy12345");
        ProductPager page = ProductPagerTest.open(ProductPager.class, 0, "514");
        // inCart places product 514 in the cart; its first entry is moved into the static
        // charityItem list, from which the donation screen builds its rows.
        OlderCartTest.inCart("514");
        CharityPayActivity.charityItem.clear();
        CharityPayActivity.charityItem.add(AppApplication.cart_list.remove(0));

        ProductConstantMethod.gotoCharity(page);
        CharityPayActivity donation = AppTest.next(page, CharityPayActivity.class);
        AppTest.waitFor("the donation", () -> AppTest.textView(donation.findViewById(R.id.cartlist2), "Beach Clean-up Fund") != null);
        assertTrue(AppTest.textView(donation.findViewById(R.id.cartlist2), "Harbour Care") != null);
        assertTrue(AppTest.textView(donation.findViewById(R.id.cartlist2), "HK$100.00") != null);
        // Takes the first spinner found inside the donation list's rows.
        Spinner methods = (Spinner) CartCheckoutTest.all(donation.findViewById(R.id.cartlist2), R.id.spinner).get(0);
        methods.setSelection(1); // cash
        AppTest.waitFor("the choice", () -> true);
        donation.findViewById(R.id.continue2).performClick();
        assertEquals(donation.getString(R.string.confirmthisorder), dialog());
        press(DialogInterface.BUTTON_POSITIVE);

        AppTest.waitFor("the result", () -> String.valueOf(dialog()).startsWith(donation.getString(R.string.addordersuccess)));
        JsonObject order = line(backend, "1", "514");
        assertEquals("Pending", order.get("status").getAsString());
        assertEquals("Cash", order.get("payment_method").getAsString());
        assertEquals("$100.00", order.get("total").getAsString());
        assertEquals(3, order.get("shipping_method").getAsInt());
    }
}
