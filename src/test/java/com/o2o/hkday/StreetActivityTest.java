/*
 * Drives StreetActivity through Robolectric on a freshly reset backend, starting each test from
 * the signed-out home screen. The street helper builds the intent that a tap on home's street grid
 * sends. names, scrollToEnd, tab and pick are shared steps that wait for a list, page it, switch
 * the tab bar or choose a dialog row; SpecificProductActivityTest reuses scrollToEnd. The
 * products, shops and offers tabs each show their list under the same view id, so after a switch
 * the view is looked up again rather than kept.
 */
package com.o2o.hkday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.o2o.hkday.constant.Url;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The street page as home's street grid, a deep link and the corporate code open it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppTest.RealTabHost.class, AppTest.RealTabSpec.class})
public class StreetActivityTest {

    // Home as skipToHome leaves it; its context starts each street.
    private MainActivity home;

    @Before
    public void setUp() throws Exception {
        AppTest.freshBackend();
        home = AppTest.skipToHome();
    }

    /** The street as a tap on home's street grid opens it, with the "flag" of a first tab when given. */
    private StreetActivity street(String id, String name, int flag) {
        Intent intent = new Intent(home, StreetActivity.class).putExtra("streetid", id).putExtra("streetname", name)
                .putExtra("streeturl", Url.getMainUrl() + "index.php?route=app/street&path=" + id).putExtra("street_type", "normal");
        // A flag of zero or less leaves the extra out, so the street opens as a plain tap would.
        return Robolectric.buildActivity(StreetActivity.class, flag > 0 ? intent.putExtra("flag", flag) : intent).setup().get();
    }

    // Waits until the grid shows exactly size names, then returns them in shown order; a list that
    // grows past size without stopping at it never matches.
    static List<String> names(StreetActivity street, int size) {
        GridView grid = street.findViewById(R.id.horizon_listview_street);
        AppTest.waitFor(size + " products", () -> AppTest.texts(grid, R.id.text_list_item).size() == size);
        return AppTest.texts(grid, R.id.text_list_item);
    }

    /** Scrolls the grid to its last product and lets it come to rest there, which asks for the next page. */
    static void scrollToEnd(GridView grid) {
        // Selecting the last position moves the grid to its end; idling the main looper then lets
        // the layout run.
        grid.setSelection(grid.getCount() - 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The grid's own scroll listener is called directly with the idle state.
        shadowOf(grid).getOnScrollListener().onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Checks a tab of the street's tab bar and lets its list replace the one before. */
    static void tab(android.app.Activity screen, int radio) {
        ((RadioButton) screen.findViewById(radio)).setChecked(true);
        // Idling the main looper runs the check-change handling and any list swap it posts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    // Clicks a row of sort_list in whichever dialog is showing; the sort dialog and the filter
    // dialog both use that list.
    private static void pick(int row) {
        Dialog dialog = AppTest.shownDialog();
        ListView list = dialog.findViewById(R.id.sort_list);
        shadowOf(list).performItemClick(row);
    }

    @Test
    public void productsTabShowsBannerAndTabsPagesOnScrollingSortsAndFiltersByTab() {
        // Flag 0 sends no flag, so the street opens on its products tab.
        StreetActivity street = street("1", "Food Street", 0);

        List<String> first = names(street, 10);
        assertEquals("Food Street", street.getActionBar().getTitle());
        ArrayList<View> title = new ArrayList<>();
        street.getWindow().getDecorView().findViewsWithText(title, "Food Street", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(title.get(0).getWidth() > 0); // the cart's action view leaves the bar's title its room
        assertEquals(Arrays.asList("Tea Caddy", "Tieguanyin Tea", "Longjing Tea", "Butter Cookies"), first.subList(0, 4));
        AutoScrollViewPager banner = street.findViewById(R.id.horizon_listview_highlight);
        AppTest.waitFor("the banner", () -> banner.getAdapter() != null); // it loads apart from the products
        assertEquals(2, banner.getAdapter().getCount());
        TabHost tabs = street.findViewById(R.id.mStickyView);
        assertTrue(tabs.isShown());
        assertEquals(4, tabs.getTabWidget().getTabCount());
        assertEquals("Tea", ((TextView) tabs.getTabWidget().getChildTabViewAt(1).findViewById(R.id.tv_title)).getText());
        // No tap comes before this: the street has already started the image viewer for its banner
        // ad by itself.
        Intent ad = shadowOf(street).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals("image/ad/bakery.png", ad.getStringExtra("image"));

        // The first page held 10 products; the scroll loads six more, and the last two of those
        // are the teas checked here.
        scrollToEnd(street.findViewById(R.id.horizon_listview_street));
        assertEquals(Arrays.asList("Oolong Tea", "Jasmine Tea"), names(street, 16).subList(14, 16));

        street.findViewById(R.id.sort).performClick();
        // Row 1 orders cheapest first; after confirm the list reloads with Pineapple Buns, 4 at
        // the top.
        pick(1);
        AppTest.shownDialog().findViewById(R.id.confirm).performClick();
        AppTest.waitFor("the cheapest first", () -> AppTest.texts(street.findViewById(R.id.horizon_listview_street), R.id.text_list_item)
                .indexOf("Pineapple Buns, 4") == 0);

        // Tab 1 is Tea; choosing it reloads the grid with the eight teas.
        tabs.setCurrentTab(1);
        AppTest.waitFor("the teas", () -> AppTest.texts(street.findViewById(R.id.horizon_listview_street), R.id.text_list_item).size() == 8);
        assertEquals(Arrays.asList("Chrysanthemum Tea", "Green Tea", "Black Tea"), names(street, 8).subList(0, 3));
        // The grid must also take up room below the tab bar, not merely hold adapter rows.
        assertTrue(street.findViewById(R.id.horizon_listview_street).getHeight() > 0);
    }

    @Test
    public void aShopFilterThatMatchesNothingInTheTabShowsNoProduct() {
        StreetActivity street = street("1", "Food Street", 0);
        names(street, 10);
        ((TabHost) street.findViewById(R.id.mStickyView)).setCurrentTab(3);
        // Tab 3 holds three products before any filter.
        assertEquals(Arrays.asList("Tea Caddy", "Clay Teapot", "Tea Cups, set of 4"), names(street, 3));

        street.findViewById(R.id.filter).performClick();
        // Rows 0 and 1 of the filter dialog are clicked before confirm; what they select matches
        // nothing in tab 3.
        pick(0);
        pick(1);
        AppTest.shownDialog().findViewById(R.id.confirm).performClick();

        // An empty result shows the no_product view and leaves the grid with no items.
        AppTest.waitFor("the empty list", () -> street.findViewById(R.id.no_product).getVisibility() == View.VISIBLE);
        assertEquals(0, AppTest.texts(street.findViewById(R.id.horizon_listview_street), R.id.text_list_item).size());
    }

    @Test
    public void flagOpensItsTabAndShopsOffersAndBlogsOpenTheirPages() {
        // Flag 2 opens the shops tab, whose list is a ListView under the same id as the product
        // grid.
        StreetActivity street = street("1", "Food Street", 2);

        ListView shops = street.findViewById(R.id.horizon_listview_street);
        AppTest.waitFor("the shops", () -> AppTest.texts(shops, R.id.shop_name).size() == 2);
        assertEquals(Arrays.asList("Leaf House", "Morning Bakery"), AppTest.texts(shops, R.id.shop_name));
        shadowOf(shops).performItemClick(1);
        Intent shop = shadowOf(street).getNextStartedActivity();
        assertEquals(ShopDetailAcitivity.class.getName(), shop.getComponent().getClassName());
        // The shop detail URL is the shop URL base followed by the shop id, 14 for Morning Bakery.
        assertEquals(Url.getShopUrl() + "14", shop.getStringExtra("shopdetailsurl"));
        assertEquals("14", shop.getStringExtra("shopid"));

        tab(street, R.id.radio3);
        ListView offers = street.findViewById(R.id.horizon_listview_street);
        AppTest.waitFor("the offers", () -> AppTest.texts(offers, R.id.offer_title).size() == 2);
        assertEquals(Arrays.asList("Tea week", "Bakery breakfast"), AppTest.texts(offers, R.id.offer_title));
        shadowOf(offers).performItemClick(1);
        // The offer URL is the street-offer base followed by the offer id, 2 for the second row.
        assertEquals(Url.getStreetOfferUrl() + "2", AppTest.next(street, OfferActivity.class).getIntent().getStringExtra("offerurl"));

        tab(street, R.id.radio4);
        // The blogs tab uses its own list id, horizon_listview_blog.
        ListView blogs = street.findViewById(R.id.horizon_listview_blog);
        AppTest.waitFor("the blogs", () -> AppTest.texts(blogs, R.id.blog_title).size() == 2);
        assertEquals(Arrays.asList("How to brew oolong", "The egg tart, a short history"), AppTest.texts(blogs, R.id.blog_title));
        shadowOf(blogs).performItemClick(0);
        Intent blog = shadowOf(street).getNextStartedActivity();
        assertEquals(BlogWebActivity.class.getName(), blog.getComponent().getClassName());
        // The blog URL appends the blog id and then a language parameter of 1.
        assertEquals(Url.getBlogWebUrl() + "1&language=1", blog.getStringExtra("BlogUrl"));
    }

    @Test
    public void aStreetLinkWithoutItsNameTakesTheNameFromTheServer() {
        // A link carries only the street id and flag 1, with no name and no street URL.
        Intent link = new Intent(home, StreetActivity.class).putExtra("streetid", "2").putExtra("flag", 1);
        StreetActivity street = Robolectric.buildActivity(StreetActivity.class, link).setup().get();

        assertEquals(Arrays.asList("Cotton Scarf", "Linen Shirt"), names(street, 2));
        // The title is a CharSequence that arrives once the server answers, so it is compared by
        // content.
        AppTest.waitFor("the name", () -> "Fashion Street".contentEquals(street.getActionBar().getTitle()));
    }

    @Test
    public void corporateCodeStreetShowsTheFourTabsOfItsOwnLists() {
        // isCorporateOffer takes the place of a street id: the page loads the lists that belong to
        // the corporate code.
        Intent code = new Intent(home.getApplicationContext(), StreetActivity.class).putExtra("streetname", "Staff Offers")
                .putExtra("isCorporateOffer", true);
        StreetActivity street = Robolectric.buildActivity(StreetActivity.class, code).setup().get();

        assertEquals(Arrays.asList("Cotton Scarf", "Pineapple Buns, 4", "Green Tea"), names(street, 3));
        assertEquals(1, ((AutoScrollViewPager) street.findViewById(R.id.horizon_listview_highlight)).getAdapter().getCount());
        // Each tab is switched through its radio button, and the shops, offers and blogs all come
        // from the corporate lists.
        tab(street, R.id.radio2);
        ListView shops = street.findViewById(R.id.horizon_listview_street);
        AppTest.waitFor("the shops", () -> AppTest.texts(shops, R.id.shop_name).size() == 3);
        tab(street, R.id.radio3);
        ListView offers = street.findViewById(R.id.horizon_listview_street);
        AppTest.waitFor("the offers", () -> AppTest.texts(offers, R.id.offer_title).equals(Arrays.asList("Staff week")));
        tab(street, R.id.radio4);
        ListView blogs = street.findViewById(R.id.horizon_listview_blog);
        AppTest.waitFor("the blogs", () -> AppTest.texts(blogs, R.id.blog_title).equals(Arrays.asList("Perks for partners")));
    }
}
