package com.o2o.hkday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import backend.Backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.o2o.hkday.constant.AppApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The cart and its checkout (CartSimplifyActivity) from the cart icon, with two products of two shops in it. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "io.card", qualifiers = "w400dp-h1400dp")
public class CartCheckoutTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = AppTest.freshBackend();
        ProductPagerTest.debouncedClicksAgain();
    }

    /** Puts the sliced loaf of the bakery and a hinge of the hardware shop in the cart from their pages. */
    static ProductPager fillCart() {
        ProductPager pager = ProductPagerTest.open(ProductPager.class, 0, "501", "502");
        ProductPagerTest.answer(pager.pages.get(0));
        ProductPagerTest.tap(pager.pages.get(0).findViewById(R.id.addtocart2));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ((ViewPager) pager.findViewById(R.id.viewpage)).setCurrentItem(1);
        ProductPagerTest.tap(ProductPagerTest.loaded(pager, 1).findViewById(R.id.addtocart2));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        return pager;
    }

    /** The cart icon of a screen's action bar. */
    static CartSimplifyActivity openCart(BaseActivity from) {
        shadowOf(from).clickMenuItem(R.id.cart);
        CartSimplifyActivity cart = AppTest.next(from, CartSimplifyActivity.class);
        settle(cart);
        return cart;
    }

    /** Waits for the server's prices: no price request's progress dialog is up any more. */
    static void settle(CartSimplifyActivity cart) {
        AppTest.waitFor("the prices", () -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                    return false;
                }
            }
            return true;
        });
    }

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
        next(cart);
        Dialog remind = ShadowDialog.getLatestDialog();
        assertEquals("Brass Hinge", ((TextView) ((ListView) remind.findViewById(R.id.product_list)).getAdapter()
                .getView(0, null, null).findViewById(R.id.productname)).getText().toString());
        remind.findViewById(R.id.textview1).performClick();
        settle(cart);
        for (View choice : all(cart.findViewById(R.id.cartlist2), R.id.whicharea)) {
            ((Spinner) choice).setSelection(1);
            settle(cart);
        }
        next(cart);
    }

    /** Picks a way to pay in step 3 and confirms the order in step 4. */
    static void pay(CartSimplifyActivity cart, String method) {
        int row = CartSimplifyActivity.checkouts.getPayment_methods().indexOf(method) + 1;
        shadowOf((ListView) cart.findViewById(R.id.cartlist3)).performItemClick(row);
        settle(cart);
        next(cart);
        assertEquals(cart.getString(R.string.confirmthisorder), AppTest.alertMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(cart);
    }

    static List<String> statuses(Backend backend) {
        List<String> statuses = new ArrayList<>();
        for (JsonElement line : backend.store.orders("1")) {
            statuses.add(line.getAsJsonObject().get("order_id").getAsString() + " " + line.getAsJsonObject().get("status").getAsString());
        }
        return statuses;
    }

    /** A signed-in checkout of the two products, to be paid in the given way. */
    static CartSimplifyActivity checkout(String method) {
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

        assertEquals("$80.00", text(cart, R.id.totalproductprice));
        toPayment(cart);
        assertEquals("$30.00", text(cart, R.id.totalshippingprice));
        assertEquals("$110.00", text(cart, R.id.totalprice));
        shadowOf((ListView) cart.findViewById(R.id.cartlist3)).performItemClick(0);
        cart.findViewById(R.id.useReward).performClick();
        settle(cart);
        assertEquals("$50.00", text(cart, R.id.rewardPrice));
        cart.findViewById(R.id.cancelReward).performClick();
        settle(cart);
        assertEquals(View.GONE, cart.findViewById(R.id.rewardPrice).getVisibility());
        pay(cart, "Cash");

        assertTrue(AppApplication.cart_list.isEmpty());
        assertEquals(List.of("1 Pending", "2 Pending"), statuses(backend));
        JsonArray orders = backend.store.orders("1");
        assertEquals("$50.00", orders.get(0).getAsJsonObject().get("price").getAsString());
        assertEquals("8 Bread Lane, Central", orders.get(0).getAsJsonObject().get("shipping_address").getAsString());
        assertEquals("$30.00", orders.get(1).getAsJsonObject().get("total_shipping").getAsString());
    }
}
