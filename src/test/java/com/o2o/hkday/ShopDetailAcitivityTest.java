/*
 * Drives the shop page end to end under Robolectric against a fresh in-process backend, reaching
 * it either by tapping a street's first shop or by starting it directly with a shop intent. The
 * tests check that follow counts and persists, that a signed-out follow opens sign-in, the share
 * text, which street name survives when a second shop screen closes, that back during loading
 * builds nothing, product paging and sorting, the offers, news and about tabs, and the charity
 * layout. built must run on every opened screen before its views are read, because the page is
 * assembled only after asynchronous loads reply.
 */
package com.o2o.hkday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.google.gson.JsonArray;
import com.o2o.hkday.constant.Url;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** The shop page as a street's shops tab and the charity street's NGO list open it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppTest.RealTabHost.class, AppTest.RealTabSpec.class})
public class ShopDetailAcitivityTest {

    // Replaced before each test, so follows stored by one test never reach the next; followed
    // reads from this instance.
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = AppTest.freshBackend();
    }

    /** The shop page of the first shop of Food Street's shops tab, once its chained loads have built it. */
    private static ShopDetailAcitivity leafHouse(MainActivity home) {
        Intent intent = new Intent(home, StreetActivity.class).putExtra("streetid", "1").putExtra("streetname", "Food Street")
                .putExtra("flag", 2);
        StreetActivity street = Robolectric.buildActivity(StreetActivity.class, intent).setup().get();
        ListView shops = street.findViewById(R.id.horizon_listview_street);
        // The street's shop list gets its adapter only once its load has replied, so clicking row
        // 0 any earlier would find no row.
        AppTest.waitFor("the shops", () -> shops.getAdapter() != null);
        shadowOf(shops).performItemClick(0);
        // The click starts the shop screen; AppTest.next yields that started screen, and built
        // waits for its page before returning.
        return built(AppTest.next(street, ShopDetailAcitivity.class));
    }

    private static ShopDetailAcitivity built(ShopDetailAcitivity shop) {
        // follownum exists only after the shop details have been loaded and the page inflated, so
        // its presence marks that the chained loads are done; idling the main looper then runs the
        // updates they posted before any text is read.
        AppTest.waitFor("the shop page", () -> shop.findViewById(R.id.follownum) != null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return shop;
    }

    private static String text(ShopDetailAcitivity shop, int id) {
        return ((TextView) shop.findViewById(id)).getText().toString();
    }

    private JsonArray followed(String customerId) {
        // The backend changes the store from its own threads, so the read holds the store's lock,
        // and deepCopy returns a snapshot that later backend writes cannot change.
        synchronized (backend.store) {
            return backend.store.account("customer_id", customerId).getAsJsonArray("followed").deepCopy();
        }
    }

    private static int heart(ShopDetailAcitivity shop) {
        // Reports which drawable resource the follow icon was made from; the tests expect
        // heart_grey on a followed shop and heart_black on one that is not followed.
        return shadowOf(((ImageView) shop.findViewById(R.id.follow)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void followCountsAndStaysOnTheNextVisitAndUnfollowUndoesItAndShareSendsTheLink() {
        MainActivity home = AppTest.next(AppTest.signIn("ben@example.com", "ben12345"), MainActivity.class);
        ShopDetailAcitivity shop = leafHouse(home);
        assertEquals("Leaf House", text(shop, R.id.shopname));
        assertEquals("11 " + shop.getString(R.string.productnumber), text(shop, R.id.productnum));
        assertEquals("1", text(shop, R.id.follownum)); // amy follows it already

        // The count rises on screen at once, while the follow is stored asynchronously, hence the
        // wait on the account of customer 2, the one signed in here.
        shop.findViewById(R.id.follow).performClick();
        assertEquals("2", text(shop, R.id.follownum));
        AppTest.waitFor("the follow to be kept", () -> followed("2").size() == 1);
        assertEquals("11", followed("2").get(0).getAsJsonObject().get("vendor_id").getAsString());

        // A second screen from the same intent must get its count and heart from the backend,
        // which shows the follow was stored rather than only shown.
        ShopDetailAcitivity again = built(Robolectric.buildActivity(ShopDetailAcitivity.class, shop.getIntent()).setup().get());
        assertEquals("2", text(again, R.id.follownum));
        assertEquals(R.drawable.heart_grey, heart(again));
        again.findViewById(R.id.follow).performClick();
        assertEquals("1", text(again, R.id.follownum));
        AppTest.waitFor("the unfollow to be kept", () -> followed("2").size() == 0);

        again.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(again).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text ends with the shop name, a newline, the share base URL and
        // "shop-product/" followed by the shop id 11.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("Leaf House\n" + Url.getShareUrl() + "shop-product/11"));
    }

    @Test
    public void followWhileSignedOutOpensTheSignInAndCountsNothing() {
        ShopDetailAcitivity shop = leafHouse(AppTest.skipToHome());

        shop.findViewById(R.id.follow).performClick();

        // Fails unless the sign-in screen was started; the count of 1 and the black heart show
        // that nothing was counted.
        AppTest.next(shop, LoginActivity.class);
        assertEquals("1", text(shop, R.id.follownum)); // amy follows it
        assertEquals(R.drawable.heart_black, heart(shop));
    }

    @Test
    public void aSecondShopClosedByBackLeavesTheFirstSharingItsOwnShop() {
        MainActivity home = AppTest.skipToHome();
        // The first screen is stopped while a second shop, with street name "Tea Street", opens
        // over it; the first then resumes before the second is destroyed, and the static street
        // name must end up as the first one's.
        ActivityController<ShopDetailAcitivity> first = Robolectric.buildActivity(ShopDetailAcitivity.class, shop(home, "11")).setup();
        built(first.get());
        first.pause().stop();
        ActivityController<ShopDetailAcitivity> second = Robolectric.buildActivity(ShopDetailAcitivity.class,
                shop(home, "12").putExtra("streetname", "Tea Street")).setup();
        built(second.get());
        second.pause();
        first.restart().resume();
        second.stop().destroy();
        assertEquals("Food Street", ShopDetailAcitivity.getStreetName());

        first.get().findViewById(R.id.share).performClick();
        Intent send = shadowOf(first.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Sharing from the resumed first screen must still name shop 11, not the shop 12 opened
        // after it.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(Url.getShareUrl() + "shop-product/11"));
    }

    @Test
    public void backWhileTheShopLoadsBuildsNoPageOnTheClosedScreen() {
        ActivityController<ShopDetailAcitivity> shop = Robolectric.buildActivity(ShopDetailAcitivity.class, shop(AppTest.skipToHome(), "11")).setup();
        // Back is pressed right after setup, before the shop details have replied; waitForReplies
        // then lets those replies arrive, and a missing follownum shows that no page was built on
        // the closed screen.
        shop.get().onBackPressed();
        shop.pause().stop().destroy();

        AppTest.waitForReplies();
        assertNull(shop.get().findViewById(R.id.follownum));
    }

    // Opens a shop directly, without the street screen, and carries the shop URL, shop id and a
    // default street name.
    private static Intent shop(MainActivity home, String id) {
        return new Intent(home, ShopDetailAcitivity.class).putExtra("shopdetailsurl", Url.getShopUrl() + id).putExtra("shopid", id)
                .putExtra("streetname", "Food Street");
    }

    @Test
    public void tabsPageAndSortProductsAndOpenOffersNewsAndShowAbout() {
        ShopDetailAcitivity shop = leafHouse(AppTest.skipToHome());
        android.widget.GridView products = shop.findViewById(R.id.horizon_listview_shop);
        // The first page shows 10 products; scrolling to the end loads the rest, for 11 in all,
        // matching the product count in the header.
        AppTest.waitFor("the first page", () -> AppTest.texts(products, R.id.text_list_item).size() == 10);
        StreetActivityTest.scrollToEnd(products);
        AppTest.waitFor("the second page", () -> AppTest.texts(products, R.id.text_list_item).size() == 11);

        shop.findViewById(R.id.sort).performClick();
        // Picks position 2 of the sort dialog and confirms it; the waits below expect Clay Teapot
        // first and Chrysanthemum Tea at position 10 after the second page loads.
        shadowOf((ListView) AppTest.shownDialog().findViewById(R.id.sort_list)).performItemClick(2);
        AppTest.shownDialog().findViewById(R.id.confirm).performClick();
        AppTest.waitFor("the dearest first", () -> AppTest.texts(products, R.id.text_list_item).indexOf("Clay Teapot") == 0);
        StreetActivityTest.scrollToEnd(products);
        AppTest.waitFor("the sorted second page", () -> AppTest.texts(products, R.id.text_list_item).indexOf("Chrysanthemum Tea") == 10);

        // Each tab puts a new list under the same view id, so the view is looked up again after
        // every switch.
        StreetActivityTest.tab(shop, R.id.radio3);
        ListView offers = shop.findViewById(R.id.horizon_listview_shop);
        AppTest.waitFor("the offers", () -> AppTest.texts(offers, R.id.offer_title).size() == 2);
        assertEquals(Arrays.asList("Two teas, one pot", "Cups for the new year"), AppTest.texts(offers, R.id.offer_title));
        shadowOf(offers).performItemClick(0);
        assertEquals(Url.getOfferUrl() + "1", shadowOf(shop).getNextStartedActivity().getStringExtra("offerurl"));

        StreetActivityTest.tab(shop, R.id.radio4);
        ListView news = shop.findViewById(R.id.horizon_listview_shop);
        AppTest.waitFor("the news", () -> AppTest.texts(news, R.id.offer_title).size() == 2);
        shadowOf(news).performItemClick(1);
        assertEquals(Url.getNewsUrl() + "2", AppTest.next(shop, NewsActivity.class).getIntent().getStringExtra("NewsUrl"));

        StreetActivityTest.tab(shop, R.id.radio5);
        assertEquals("Loose teas and teaware", text(shop, R.id.shopdetail));
        assertEquals("3 Tea Street, Central", text(shop, R.id.shopaddr));
    }

    @Test
    public void charityShopShowsTheNgoAboutWithItsDonateLinkAndItsEvents() {
        MainActivity home = AppTest.skipToHome();
        // The street name "Charity Street" makes the page use the NGO layout, with shop_detail,
        // btn_donation and ngo_event_list in place of the shop views.
        Intent intent = shop(home, "50").putExtra("streetname", "Charity Street");
        ShopDetailAcitivity shop = built(Robolectric.buildActivity(ShopDetailAcitivity.class, intent).setup().get());

        AppTest.waitFor("the NGO about", () -> "Meals for families in need".equals(text(shop, R.id.shop_detail)));
        shop.findViewById(R.id.btn_donation).performClick();
        Intent donate = shadowOf(shop).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, donate.getAction());
        assertEquals("https://foodbank.example/donate", donate.getDataString());

        StreetActivityTest.tab(shop, R.id.radio3);
        ListView events = shop.findViewById(R.id.ngo_event_list);
        AppTest.waitFor("the events", () -> AppTest.texts(events, R.id.event_name).size() == 2);
        assertEquals(Arrays.asList("Food drive", "Charity dinner"), AppTest.texts(events, R.id.event_name));
        shadowOf(events).performItemClick(1);
        Intent event = shadowOf(shop).getNextStartedActivity();
        // Tapping the second event opens the product pager with a one-item details list that holds
        // the event's id, 114.
        assertEquals(ProductStaticStyledPager.class.getName(), event.getComponent().getClassName());
        assertEquals(Arrays.asList("114"), event.getStringArrayListExtra("detailsurl"));
    }
}
