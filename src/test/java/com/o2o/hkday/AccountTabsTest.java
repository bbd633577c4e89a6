/*
 * Covers the account screen's coupon, favourite and reward tabs against a fresh backend for each
 * test. Unlike the orders test, each test signs in itself, so one test can use a second account
 * that has no points. Coupons open through the started intent, which is built into a
 * CouponActivity by hand. Favourites are checked by the intents their rows start. Rewards are
 * checked by the table and texts the tab fills in.
 */
package com.o2o.hkday;

import static com.o2o.hkday.AccountOrdersTest.account;
import static com.o2o.hkday.AccountOrdersTest.list;
import static com.o2o.hkday.AccountOrdersTest.row;
import static com.o2o.hkday.AppTest.signIn;
import static com.o2o.hkday.AccountOrdersTest.tapRow;
import static com.o2o.hkday.AccountOrdersTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TableLayout;

import backend.Backend;

import com.google.gson.JsonObject;
import com.o2o.hkday.constant.Url;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The account's coupons, favourites and reward points. */
@RunWith(RobolectricTestRunner.class)
public class AccountTabsTest {

    /**
     * Rebuilt before each test; the coupon assertions read its store directly.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = AppTest.freshBackend();
    }

    /**
     * Opens the coupon tab (radio2), taps the coupon by title and checks that the started intent
     * targets CouponActivity. The activity is then built from that intent and awaited until it
     * shows the title.
     */
    private CouponActivity openCoupon(UserActivity account, String title) {
        account.findViewById(R.id.radio2).performClick();
        tapRow(account, R.id.horizon_listview_shop, title);
        Intent intent = shadowOf(account).getNextStartedActivity();
        assertEquals(CouponActivity.class.getName(), intent.getComponent().getClassName());
        CouponActivity coupon = Robolectric.buildActivity(CouponActivity.class, intent).setup().get();
        AppTest.waitFor("the coupon", () -> title.equals(text(coupon, R.id.title)));
        return coupon;
    }

    private JsonObject coupon(String id) {
        // Coupon ids map to array positions one lower, so "2" reads the element at index 1; this
        // holds only while the stored coupons stay in id order.
        return backend.store.get("coupons").getAsJsonArray().get(Integer.parseInt(id) - 1).getAsJsonObject();
    }

    @Test
    public void aCouponIsUsedFromItsPageAndStaysUsed() {
        UserActivity account = account(signIn("amy@example.com", "amy12345"), 0);
        CouponActivity coupon = openCoupon(account, "$10 off egg tarts");
        // The tab lists three coupons, and this one's page is reached through the coupon URL plus
        // its id "1".
        assertEquals(3, list(account, R.id.horizon_listview_shop).getAdapter().getCount());
        assertEquals(Url.getCouponUrl() + "1", coupon.getIntent().getStringExtra("couponurl"));
        assertTrue(text(coupon, R.id.vendor_name).endsWith("Harbour Deli"));
        assertTrue(text(coupon, R.id.quota).endsWith("2"));

        // Using the coupon needs the confirm dialog's positive button. The quota then drops from 2
        // to 1 on screen and in the store.
        coupon.findViewById(R.id.submit).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTest.waitFor("the use", () -> text(coupon, R.id.quota).endsWith("1"));
        assertEquals(coupon.getString(R.string.operationsuccess), ShadowToast.getTextOfLatestToast());
        assertEquals("1", coupon("1").get("quota").getAsString());

        // Reopening the coupon must read the lowered quota back from the server.
        CouponActivity again = openCoupon(account, "$10 off egg tarts");
        assertTrue(text(again, R.id.quota).endsWith("1"));
    }

    @Test
    public void aUsedUpCouponIsRefused() {
        UserActivity account = account(signIn("amy@example.com", "amy12345"), 0);
        CouponActivity coupon = openCoupon(account, "Free neck massage");
        // Clears earlier dialogs so that the null check below proves that no confirm dialog
        // opened.
        ShadowAlertDialog.reset();

        coupon.findViewById(R.id.submit).performClick();

        // A quota of 0 is refused with a toast before any request, and the stored quota stays "0".
        assertEquals(coupon.getString(R.string.noquota), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("0", coupon("2").get("quota").getAsString());
    }

    @Test
    public void favouritesOpenTheProductPagerAndTheShopPage() {
        // moreflag 2 opens the account screen on favourites, whose product rows show the current
        // price.
        UserActivity account = account(signIn("amy@example.com", "amy12345"), 2);
        assertTrue(row(list(account, R.id.horizon_listview_street1), "HK$60.00") >= 0); // Jasmine Tea's price now

        tapRow(account, R.id.horizon_listview_street1, "Oolong Tea");
        Intent product = shadowOf(account).getNextStartedActivity();
        assertEquals(ProductPager.class.getName(), product.getComponent().getClassName());
        // The product pager receives a single detail URL, the product URL followed by the product
        // id.
        List<String> urls = new ArrayList<>();
        urls.add(Url.getProductUrl() + "102");
        assertEquals(urls, product.getStringArrayListExtra("detailsurl"));

        // The lookup is scoped to userfrag_layout, so the radio2 inside it is the one clicked.
        account.findViewById(R.id.userfrag_layout).findViewById(R.id.radio2).performClick();
        // Shop rows show their product count followed by the product-number text, and a tapped
        // shop passes both its detail URL and its id "12".
        assertTrue(row(list(account, R.id.horizon_listview_street2), "11 " + account.getString(R.string.productnumber)) >= 0);
        tapRow(account, R.id.horizon_listview_street2, "Thread Lane");
        Intent shop = shadowOf(account).getNextStartedActivity();
        assertEquals(ShopDetailAcitivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(Url.getShopUrl() + "12", shop.getStringExtra("shopdetailsurl"));
        assertEquals("12", shop.getStringExtra("shopid"));
    }

    @Test
    public void rewardsShowTheTermsThePointsAndTheirHistory() {
        UserActivity account = account(signIn("amy@example.com", "amy12345"), 0);
        account.findViewById(R.id.radioReward).performClick();

        // Waits until the history table exists with three rows and the total reads "500", since
        // the points and the history may arrive separately.
        AppTest.waitFor("the points", () -> account.findViewById(R.id.rewardHistoryTable) != null
                && ((TableLayout) account.findViewById(R.id.rewardHistoryTable)).getChildCount() == 3
                && "500".equals(text(account, R.id.rewardTotal)));
        assertTrue(text(account, R.id.rewardExpiryText).contains("2027"));
        TableLayout history = account.findViewById(R.id.rewardHistoryTable);
        // The first history row shows "-10" and the third shows "+501", and the no-history layout
        // stays hidden.
        assertTrue(AccountOrdersTest.shows(history.getChildAt(0), "-10"));
        assertTrue(AccountOrdersTest.shows(history.getChildAt(2), "+501"));
        assertFalse(account.findViewById(R.id.noHistoryLay).isShown());
        // The terms text loads on its own, so it is awaited separately.
        AppTest.waitFor("the terms", () -> text(account, R.id.tncText).startsWith("Reward points"));
    }

    @Test
    public void anAccountWithNoPointsShowsItsEmptyHistory() {
        UserActivity account = account(signIn("ben@example.com", "ben12345"), 0);
        account.findViewById(R.id.radioReward).performClick();

        // The second account has no points: once the total reads "0", the block under the total
        // hides, the no-history layout shows and the expiry text stays hidden.
        AppTest.waitFor("the points", () -> account.findViewById(R.id.rewardTotal) != null && "0".equals(text(account, R.id.rewardTotal)));
        AppTest.waitFor("the history", () -> !account.findViewById(R.id.rewardTotalBelowLay).isShown());
        assertTrue(account.findViewById(R.id.noHistoryLay).isShown());
        assertFalse(account.findViewById(R.id.rewardExpiryText).isShown());
    }
}
