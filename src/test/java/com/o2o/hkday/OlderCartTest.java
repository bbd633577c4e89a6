/*
 * Walks the older checkout, CartActivity, step by step under Robolectric, with a 400 by 1400 dp
 * screen and card.io's package instrumented. The static helpers form the path each test follows.
 * open calls gotocart on a screen and gets the CartActivity it starts; next presses continue and
 * settle waits out any progress dialog; pickFirst and promote fill in choices and codes; confirm
 * accepts the final dialog and waits for the order. The cart's lines come from the static
 * AppApplication.cart_list, which CartCheckoutTest.fillCart or inCart fill before the cart opens.
 * The orders made are read back from the backend store, and since each step relies on the previous
 * one having settled, the helpers are called in screen order.
 */
package com.o2o.hkday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import backend.Backend;

import com.google.gson.JsonObject;
import com.o2o.hkday.Jsonparse.JsonParseItems;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.model.Items;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** The older cart (CartActivity), which BaseActivity.gotocart() opens. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "io.card", qualifiers = "w400dp-h1400dp")
public class OlderCartTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = AppTest.freshBackend();
        // Clicks are re-enabled here as in ProductPagerTest, since the debounce flag is static and
        // a previous test may have left it off.
        ProductPagerTest.debouncedClicksAgain();
    }

    /** Opens the older cart from a screen through BaseActivity.gotocart and waits for its price check. */
    static CartActivity open(BaseActivity from) {
        from.gotocart();
        CartActivity cart = AppTest.next(from, CartActivity.class);
        settle();
        return cart;
    }

    /** Waits until no progress dialog of the app is up. */
    static void settle() {
        AppTest.waitFor("the server", () -> {
            // getShownDialogs keeps dialogs that were shown and later dismissed, so isShowing is
            // what tells a live progress dialog from an old one.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                    return false;
                }
            }
            return true;
        });
    }

    static void next(CartActivity cart) {
        // Each press of continue moves one step and may call the server, so every step ends in
        // settle.
        cart.findViewById(R.id.continue2).performClick();
        settle();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Applies a promotion code and returns what the dialog says of it. */
    static String promote(CartActivity cart, String code) {
        ((EditText) cart.findViewById(R.id.input_code)).setText(code);
        // The discount button sends the code. The answer dialog comes only after the progress
        // dialog, hence settle first and then a wait for its content view.
        cart.findViewById(R.id.get_discount).performClick();
        settle();
        AppTest.waitFor("the code's answer", () -> ShadowDialog.getLatestDialog().findViewById(R.id.content) != null);
        // The message is read from the latest dialog's decor view, which holds the content view
        // the wait found.
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.content);
    }

    /** Picks entry 1 (the first after "please select") in every spinner of that id on the screen. */
    static void pickFirst(CartActivity cart, int id) {
        for (View choice : CartCheckoutTest.all(cart.findViewById(R.id.cartlist2), id)) {
            ((Spinner) choice).setSelection(1);
            // An always-true wait lets a frame pass, so the spinner's selection takes effect
            // before the next choice.
            AppTest.waitFor("the choice", () -> true);
        }
    }

    /** Confirms the order in the last step and waits for it to be made and taken to pay later. */
    static void confirm(CartActivity cart) {
        assertEquals(cart.getString(R.string.confirmthisorder), AppTest.alertMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Once the order is made, the alert's positive button turns into view-order-records, which
        // is what the wait watches for.
        AppTest.waitFor("the order", () -> cart.getString(R.string.view_order_records).equals(String.valueOf(
                ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText())));
    }

    @Test
    public void aPromotionCodeWaysToHaveEachLineTheirFeesAndAWayToPayPerShopMakeTheOrder() {
        ProductPagerTest.signIn("amy@example.com", "amy12345");
        CartActivity cart = open(CartCheckoutTest.fillCart());

        // Code bread10 names the Bread week promotion and takes the product total from HK$80.00,
        // the total a refused code leaves, down to HK$75.00.
        assertEquals(cart.getString(R.string.success_code) + "Bread week", promote(cart, "bread10"));
        assertEquals("HK$75.00", text(cart.getWindow().getDecorView(), R.id.totalproductprice));
        next(cart);
        List<View> ways = CartCheckoutTest.all(cart.findViewById(R.id.cartlist), R.id.shippingmethod);
        // The shipping-method views come one per line. The second already reads as ship, while the
        // first is changed through its dialog.
        assertEquals(cart.getString(R.string.ship), ((TextView) ways.get(1)).getText().toString());
        ways.get(0).performClick();
        // Item 1 of the way dialog is picked for the first line.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AppTest.waitFor("the way", () -> true);
        next(cart);
        pickFirst(cart, R.id.whicharea);
        // Editable fields and shown addresses share the address id; the first non-editable one
        // holds the address of the picked area.
        assertEquals("8 Bread Lane, Central", CartCheckoutTest.all(cart.findViewById(R.id.cartlist2), R.id.address).stream()
                .filter(v -> !(v instanceof EditText)).map(v -> ((TextView) v).getText().toString()).findFirst().get());
        assertEquals("HK$30.00", text(cart.getWindow().getDecorView(), R.id.totalshippingprice));
        // The total is products plus shipping: HK$75.00 + HK$30.00 = HK$105.00.
        assertEquals("HK$105.00", text(cart.getWindow().getDecorView(), R.id.totalprice));
        next(cart);
        pickFirst(cart, R.id.spinner);
        next(cart);
        confirm(cart);

        // Making the order empties the shared cart list, and the backend then holds two new
        // orders, both Pending.
        assertTrue(AppApplication.cart_list.isEmpty());
        assertEquals(List.of("1007 Pending", "1008 Pending"), CartCheckoutTest.statuses(backend));
        JsonObject loaf = CartCheckoutTest.made(backend).get(0).getAsJsonObject();
        // The first order carries the loaf at $45.00 with the address shown above; the second
        // carries the $30.00 shipping.
        assertEquals("$45.00", loaf.get("price").getAsString());
        assertEquals("8 Bread Lane, Central", loaf.get("shipping_address").getAsString());
        assertEquals("$30.00", CartCheckoutTest.made(backend).get(1).getAsJsonObject().get("total_shipping").getAsString());
    }

    @Test
    public void eachShopsTotalCountsTheQuantity() {
        ProductPagerTest.signIn("amy@example.com", "amy12345");
        ProductPager pager = CartCheckoutTest.fillCart();
        AppApplication.cart_list.get(0).set_quantity("2");
        CartActivity cart = open(pager);
        next(cart);
        CartCheckoutTest.all(cart.findViewById(R.id.cartlist), R.id.shippingmethod).get(0).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        next(cart);
        pickFirst(cart, R.id.whicharea);
        next(cart);

        assertEquals("HK$130.00", text(cart.getWindow().getDecorView(), R.id.totalproductprice));
        // The order object built for the server holds the same 130, as a string total.
        assertEquals(130f, Float.parseFloat(CartActivity.orderCreate.getTotal_price()), 0.001f);
    }

    @Test
    public void aCodeWorthMoreThanTheLineGivesItsPriceBackWhenTheCartCloses() {
        // A code worth 60 for product 501 is added to the backend's promotion codes before the
        // cart is filled.
        backend.store.get("procodes").getAsJsonArray().add(com.google.gson.JsonParser.parseString(
                "{\"code\": \"LOAF60\", \"name\": \"Loaf\", \"discount_price\": \"60\", \"products\": [\"501\"]}"));
        ProductPagerTest.signIn("amy@example.com", "amy12345");
        ProductPager pager = CartCheckoutTest.fillCart();
        pager.gotocart();
        // The cart is built here from the intent gotocart started, so that its controller can
        // later take the activity through to its destruction.
        ActivityController<CartActivity> cart = Robolectric.buildActivity(CartActivity.class,
                shadowOf(pager).getNextStartedActivity()).setup();
        settle();
        promote(cart.get(), "LOAF60");
        // The 60 discount is more than the loaf's $50.00, so its pay price stops at $0.00 instead
        // of going negative.
        assertEquals("$0.00", AppApplication.cart_list.get(0).getPay_price());

        // Destroying the cart gives the discount back, and the line returns to $50.00 in the
        // shared list, which outlives the activity.
        cart.pause().stop().destroy();

        assertEquals("$50.00", AppApplication.cart_list.get(0).getPay_price());
    }

    @Test
    public void aTradeCustomerPaysItsTradeShopInCash() throws Exception {
        ProductPagerTest.signIn("amy@example.com", "amy12345");
        // Product 301 is put straight in the cart. The pager on 501 serves only as the screen
        // gotocart is called from; nothing is added from it.
        inCart("301");
        CartActivity cart = open(ProductPagerTest.open(ProductPager.class, 0, "501"));
        next(cart);
        next(cart);
        pickFirst(cart, R.id.whicharea);
        next(cart);
        pickFirst(cart, R.id.spinner);

        // The payment method is read from the static order object the cart fills, and it comes out
        // as Cash for this shop.
        assertEquals("Cash", CartActivity.orderCreate.getVendors().get(0).getPayment_method());
    }

    @Test
    public void aWrongPromotionCodeIsRefused() {
        ProductPagerTest.signIn("amy@example.com", "amy12345");
        CartActivity cart = open(CartCheckoutTest.fillCart());

        assertEquals(cart.getString(R.string.error_invalidcode), promote(cart, "BREAD99"));

        // A refused code leaves things as they were: HK$80.00 for the products, $50.00 on the
        // first line, and the head layout still shown.
        assertEquals("HK$80.00", text(cart.getWindow().getDecorView(), R.id.totalproductprice));
        assertEquals("$50.00", AppApplication.cart_list.get(0).getPay_price());
        assertEquals(View.VISIBLE, cart.findViewById(R.id.head_layout).getVisibility());
    }

    /**
     * A product in the cart as its page would put it there (enquiry and 3HK products go to their single checkout from
     * the page; the older cart is offered them only this way): its page read by the app's parser, one of it at its price.
     */
    static void inCart(String productId) throws Exception {
        // The page is fetched over a plain URL connection from the event URL plus the id, read
        // whole as UTF-8 and parsed by the app's own parser. Only the first item is kept.
        Items item = JsonParseItems.getListItems(new String(new URL(Url.getEventUrl() + productId).openStream().readAllBytes(),
                StandardCharsets.UTF_8)).get(0);
        item.set_quantity("1");
        // Pay and final price both start at the list price, as no option or code has changed them.
        item.setPay_price(item.get_price());
        item.setFinal_price(item.get_price());
        AppApplication.cart_list.add(item);
    }

    /** Takes a photo for one of the two picture fields, as the camera would. */
    static void photo(CartActivity cart, int field) throws Exception {
        View image = cart.findViewById(field);
        // A bare ACTION_UP at 0,0 is dispatched to the field instead of a click. The dialog it
        // opens is answered with its negative button, which must start the camera.
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Intent camera = shadowOf(cart).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A 40 by 30 bitmap is written as a JPEG to the path in EXTRA_OUTPUT, where the camera
        // would have saved its photo.
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result comes back with no data intent, so the photo can only be found in that output
        // file.
        shadowOf(cart).receiveResult(camera, Activity.RESULT_OK, null);
        AppTest.waitFor("the photo", () -> true);
    }

    @Test
    public void aTownGasEnquiryAnswersTheQuestionnaireAndSendsTwoPhotos() throws Exception {
        // Storage is reported as mounted for the photo steps that follow.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ProductPagerTest.signIn("amy@example.com", "amy12345");
        inCart("505");
        CartActivity cart = open(ProductPagerTest.open(ProductPager.class, 0, "501"));

        next(cart);
        assertEquals(cart.getString(R.string.shopdelivery),
                text(CartCheckoutTest.all(cart.findViewById(R.id.cartlist), R.id.shippingmethod).get(0), R.id.shippingmethod));
        next(cart);
        ((EditText) cart.findViewById(R.id.receivername)).setText("Amy Chan");
        ((EditText) cart.findViewById(R.id.receiverphone)).setText("91234567");
        ((EditText) CartCheckoutTest.all(cart.findViewById(R.id.cartlist2), R.id.address).get(0)).setText("1 Tea Street, Central");
        next(cart);
        pickFirst(cart, R.id.spinner);
        next(cart);
        assertEquals("Where is the water heater?", text(cart.findViewById(R.id.questionlay), R.id.questionname));
        cart.findViewById(R.id.view).performClick();
        Intent samples = shadowOf(cart).getNextStartedActivity();
        assertEquals(TownGasSampleImageActivity.class.getName(), samples.getComponent().getClassName());
        assertEquals("image/towngas/sample_heater.png", samples.getStringArrayExtra("urls")[0]);
        photo(cart, R.id.upload1);
        next(cart);
        // With only one photo, continue is refused with a toast asking for two.
        assertEquals(cart.getString(R.string.pleaseupload2photos), ShadowToast.getTextOfLatestToast());
        photo(cart, R.id.upload2);
        next(cart);
        // The confirm dialog comes only after the photos are sent, so the wait watches for its
        // message before confirm checks it.
        AppTest.waitFor("the photos", () -> cart.getString(R.string.confirmthisorder).equals(AppTest.alertMessage()));
        confirm(cart);

        // Both photos reach the backend's uploads. The order keeps the first photo's stored path
        // and the questionnaire answer under its question id.
        assertEquals(2, backend.store.get("uploads").getAsJsonArray().size());
        JsonObject order = CartCheckoutTest.made(backend).get(0).getAsJsonObject();
        assertEquals("Pending", order.get("status").getAsString());
        assertEquals("Enquiry", order.get("payment_method").getAsString());
        assertEquals("image/upload/1.jpg", order.getAsJsonArray("images").get(0).getAsString());
        assertEquals("3311", order.getAsJsonObject("questions").get("331").getAsString());
    }

    @Test
    public void a3HKNumberIsCheckedBeforeTheOrder() throws Exception {
        ProductPagerTest.signIn("amy@example.com", "amy12345");
        inCart("506");
        CartActivity cart = open(ProductPagerTest.open(ProductPager.class, 0, "501"));
        next(cart);
        next(cart);
        next(cart);
        pickFirst(cart, R.id.spinner);
        next(cart);

        ((EditText) cart.findViewById(R.id.phonenumber)).setText("61234567");
        ((EditText) cart.findViewById(R.id.verificationcode)).setText("1111");
        // The wrong code 1111 makes the hint show the failure, and continue is then refused with a
        // toast.
        cart.findViewById(R.id.verify).performClick();
        settle();
        assertEquals(cart.getString(R.string.verifyfailed), text(cart.getWindow().getDecorView(), R.id.verificationhint));
        next(cart);
        assertEquals(cart.getString(R.string.pleaseinputcorrectverificationcode), ShadowToast.getTextOfLatestToast());
        ((EditText) cart.findViewById(R.id.verificationcode)).setText("2468");
        // With 2468 the hint ends in 150.00, and continue goes on to the confirmation.
        cart.findViewById(R.id.verify).performClick();
        settle();
        assertTrue(text(cart.getWindow().getDecorView(), R.id.verificationhint).endsWith("150.00"));
        next(cart);
        confirm(cart);

        JsonObject order = CartCheckoutTest.made(backend).get(0).getAsJsonObject();
        // The order carries the verified number as msisdn.
        assertEquals("61234567", order.get("msisdn").getAsString());
        assertEquals("Pending", order.get("status").getAsString());
    }
}
