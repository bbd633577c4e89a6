/*
 * Opens ProductPager and ProductStaticStyledPager the way a product list's tap would, with an
 * intent carrying the product ids, the tapped index and the street name. It then works each page:
 * images, shop link, like and share, the option form, adding to the cart and buying at once.
 * Several static helpers here, such as debouncedClicksAgain, signIn, open, tap and text, are also
 * called from OlderCartTest. open waits through loaded until the page's product name is filled, so
 * every check after it sees a loaded page. Likes are read back from the backend store, and cart
 * contents from the static AppApplication.cart_list.
 */
package com.o2o.hkday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import backend.Backend;

import com.google.gson.JsonArray;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.ui.forms.OptionViewSelect;
import com.o2o.hkday.ui.forms.OptionViewText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/** The product pages (ProductPager, ProductStaticStyledPager) as a list's tap opens them. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "io.card") // card.io's classes lack stack map frames; instrumenting them adds the frames
public class ProductPagerTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = AppTest.freshBackend();
        debouncedClicksAgain();
    }

    /**
     * ButterKnife lets one click through per frame: the click it takes posts the "enabled again" to the main looper,
     * which a test that ended right after a click left unrun. Each screen test starts with clicks enabled.
     */
    static void debouncedClicksAgain() throws Exception {
        // The field is static, so setBoolean takes null as its target and resets the flag for
        // every listener at once.
        java.lang.reflect.Field enabled = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
    }

    /** A tap, and the frame after it. */
    static void tap(View view) {
        view.performClick();
        // An always-true wait lets one frame run, so whatever the click posted happens before the
        // next line.
        AppTest.waitFor("the tap", () -> true);
    }

    /** Signs in through the first start; home's start is taken off the started screens, as these tests open their own. */
    static void signIn(String email, String password) {
        // AppTest.signIn returns the first screen. The home start it queued is popped and checked
        // here, so later getNextStartedActivity calls see only the tests' own screens.
        assertEquals(MainActivity.class.getName(), shadowOf(AppTest.signIn(email, password)).getNextStartedActivity().getComponent().getClassName());
    }

    /** The pager as a product list's tap starts it: the list's product ids, the tapped one's index, the list's title. */
    static <T extends ProductStaticStyledPager> T open(Class<T> type, int index, String... productIds) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type)
                .putStringArrayListExtra("detailsurl", new ArrayList<>(Arrays.asList(productIds)))
                .putExtra("streetname", (CharSequence) "Food Street").putExtra("index", index);
        T pager = Robolectric.buildActivity(type, intent).setup().get();
        loaded(pager, index);
        return pager;
    }

    static View loaded(ProductStaticStyledPager pager, int page) {
        // pages holds one view per product, in the order of the ids. The wait watches the name
        // text, as loading is not done when setup returns.
        View view = pager.pages.get(page);
        AppTest.waitFor("the product", () -> text(view, R.id.productname).length() > 0);
        return view;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static TableLayout options(View page) {
        // Options are read by child index in this table: 1 is the slicing choice, 2 a text field
        // and 6 the away dates.
        return page.findViewById(R.id.table2);
    }

    /** Answers the option form of product 501: "Sliced", a name, and leaves the rest as it is. */
    static void answer(View page) {
        ((Spinner) ((OptionViewSelect) options(page).getChildAt(1)).getInputView()).setSelection(2);
        ((OptionViewText) options(page).getChildAt(2)).getInputView().setText("Amy");
        // Both answers take effect once a frame has run.
        AppTest.waitFor("the answers", () -> true);
    }

    @Test
    public void aProductOfAListShowsItsPageAndTwoProductsOfTwoShopsGoToTheCart() {
        signIn("amy@example.com", "amy12345");
        ProductPager pager = open(ProductPager.class, 0, "501", "502");
        View page = pager.pages.get(0);

        assertEquals("Sourdough Loaf", text(page, R.id.productname));
        assertEquals("HK$50.00", text(page, R.id.oldprice));
        assertEquals("HK$45.00", text(page, R.id.newprice));
        assertEquals("Sourdough Corner", text(page, R.id.shopname));
        assertEquals("Fresh today", text(page, R.id.label_1));
        assertEquals("Organic", text(page, R.id.label_2));
        ((ViewPager) page.findViewById(R.id.imgscrollView)).getChildAt(0).findViewById(R.id.productimg).performClick();
        Intent images = shadowOf(pager).getNextStartedActivity();
        assertEquals(ImageDetailsPagerActivity.class.getName(), images.getComponent().getClassName());
        assertEquals(Arrays.asList("image/product/sourdough.png", "image/product/sourdough_cut.png"), images.getStringArrayListExtra("urllist"));
        page.findViewById(R.id.shopname).performClick();
        assertEquals("30", shadowOf(pager).getNextStartedActivity().getStringExtra("shopid"));

        tap(page.findViewById(R.id.like_img));
        JsonArray likes = backend.store.account("customer_id", "1").getAsJsonArray("like");
        // The account already had two likes, so the third entry must be product 501; a second tap
        // takes the count back to two.
        AppTest.waitFor("the like", () -> likes.size() == 3); // amy liked two products before
        assertEquals("501", likes.get(2).getAsJsonObject().get("product_id").getAsString());
        tap(page.findViewById(R.id.like_img));
        AppTest.waitFor("the unlike", () -> likes.size() == 2);
        tap(page.findViewById(R.id.share_img));
        Intent share = shadowOf(pager).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text carries the product's web link with its id, 501.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://www.shop.example/product/501"));

        answer(page);
        // With Sliced chosen, the buy price reads HK$50.00 against the page's HK$45.00 new price,
        // so the option adds HK$5.00.
        assertEquals("Buy (HK$50.00)", text(page, R.id.buy_text));
        tap(page.findViewById(R.id.addtocart2));
        assertEquals(pager.getString(R.string.checkoutnow), AppTest.alertMessage());
        // The negative answer to checkout-now keeps the user on the page; the positive answer on
        // the second product opens the simplified cart.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ((ViewPager) pager.findViewById(R.id.viewpage)).setCurrentItem(1);
        View second = loaded(pager, 1);
        assertEquals("Pine Hardware", text(second, R.id.shopname));
        tap(second.findViewById(R.id.addtocart2));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        AppTest.next(pager, CartSimplifyActivity.class);
        // Two lines from two vendors end up in cart_list. The first is at the optioned $50.00,
        // with the typed name among its option values.
        assertEquals(2, AppApplication.cart_list.size());
        assertEquals("$50.00", AppApplication.cart_list.get(0).getPay_price());
        assertEquals("Amy", AppApplication.cart_list.get(0).getSelect_options().get(1)[2]);
        assertEquals("31", AppApplication.cart_list.get(1).get_vendor_id());
    }

    @Test
    public void anOptionTakenBackTakesItsPriceBack() {
        View page = open(ProductPager.class, 0, "501").pages.get(0);
        Spinner slicing = (Spinner) ((OptionViewSelect) options(page).getChildAt(1)).getInputView();
        slicing.setSelection(2);
        AppTest.waitFor("the answer", () -> true);
        // Picking Sliced raises 45 to 50, and going back to entry 0 takes the 5 off again, to
        // HK$45.00.
        assertEquals("Buy (HK$50.00)", text(page, R.id.buy_text));

        slicing.setSelection(0);
        AppTest.waitFor("the answer", () -> true);

        assertEquals("Buy (HK$45.00)", text(page, R.id.buy_text));
    }

    @Test
    public void aRequiredOptionLeftEmptyIsRefusedAndAnEmptyDateOpensOnToday() {
        ProductPager pager = open(ProductPager.class, 0, "501");
        View page = pager.pages.get(0);
        ((Spinner) ((OptionViewSelect) options(page).getChildAt(1)).getInputView()).setSelection(1);
        // With only the slicing picked, adding is refused with the required-options toast and
        // cart_list stays empty.
        AppTest.waitFor("the answer", () -> true);

        tap(page.findViewById(R.id.addtocart2));
        assertEquals(pager.getString(R.string.complete_required_options), ShadowToast.getTextOfLatestToast());
        assertTrue(AppApplication.cart_list.isEmpty());

        View awayDates = options(page).getChildAt(6);
        awayDates.findViewById(R.id.date1).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // An empty date opens the picker on today. Only the month is compared, so the check holds
        // on any day.
        assertEquals(Calendar.getInstance().get(Calendar.MONTH), picker.getDatePicker().getMonth());
        picker.updateDate(2030, Calendar.MAY, 3);
        tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        // MAY is month 4 counted from zero and is shown as 05, so 2030, MAY, 3 reads 2030-05-03.
        assertEquals("2030-05-03", text(awayDates, R.id.date1));
    }

    @Test
    public void signedOutLikeAsksForSignInFirst() {
        ProductPager pager = open(ProductPager.class, 0, "501");

        // No one is signed in here, so the like tap starts sign-in and the account's likes stay at
        // two.
        tap(pager.pages.get(0).findViewById(R.id.like_img));

        assertEquals(LoginActivity.class.getName(), shadowOf(pager).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, backend.store.account("customer_id", "1").getAsJsonArray("like").size());
    }

    @Test
    public void buyNowHandsAnEventOpenedByItsLinkAndAServiceToTheirSingleCheckouts() {
        signIn("amy@example.com", "amy12345");
        // The event is given by its full product link instead of a bare id.
        ProductStaticStyledPager event = open(ProductStaticStyledPager.class, 0,
                "https://app.shop.example/index.php?route=app/product&product_id=503");
        View page = event.pages.get(0);
        assertEquals("Beach Clean-up Day", text(page, R.id.productname));
        ((OptionViewText) options(page).getChildAt(1)).getInputView().setText("Amy Chan");
        ((CheckBox) page.findViewById(R.id.extra_agreement)).setChecked(true);
        tap(page.findViewById(R.id.addtocart2));

        // The event goes to its own single checkout with type event and the signed-in email, and
        // the item handed over sits in the static mItem list.
        Intent signUp = shadowOf(event).getNextStartedActivity();
        assertEquals(SingleEventPaymentActivity.class.getName(), signUp.getComponent().getClassName());
        assertEquals("event", signUp.getStringExtra("type"));
        assertEquals("amy@example.com", signUp.getStringExtra("regEmail"));
        assertEquals("503", SingleEventPaymentActivity.mItem.get(0).get_product_id());

        // A service product goes to SinglePaymentActivity the same way, and neither buy touches
        // cart_list.
        ProductPager service = open(ProductPager.class, 0, "504");
        tap(service.pages.get(0).findViewById(R.id.addtocart2));
        Intent checkout = shadowOf(service).getNextStartedActivity();
        assertEquals(SinglePaymentActivity.class.getName(), checkout.getComponent().getClassName());
        assertEquals("service", checkout.getStringExtra("type"));
        assertEquals("504", SinglePaymentActivity.mItem.get(0).get_product_id());
        assertTrue(AppApplication.cart_list.isEmpty());
    }
}
