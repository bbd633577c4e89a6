/*
 * Tests MainActivity as reached from the start. skippedToTab presses Skip on the sign-in screen.
 * tab then builds the landing MainActivity from the intent the sign-in screen started, checks its
 * description, clicks a panel and returns the next MainActivity after destroying the landing.
 * started idles the main looper before taking the next started intent, so work posted by a click
 * has run. The tests cover charity tab routing, the products tab with its startup checks (update
 * offer, push token, cart badge), refusals when signed out, the search menu item and the corporate
 * code field.
 */
package com.o2o.hkday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import backend.Backend;

import com.google.gson.JsonParser;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.search.NewSearchActivity;
import com.o2o.hkday.townhealth.TownHealthActivity;
import com.o2o.hkday.townhealth.TownHealthIntro;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The home screen: its landing panels, the charity and products tabs, the corporate code, cart count, push token and update check. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppTest.RealTabHost.class, AppTest.RealTabSpec.class})
public class HomeTest {

    /** The landing page that the start hands on to, and the tab that its panel opens (the landing is then closed, as the panel's flags close it). */
    private static MainActivity tab(LoginActivity login, int panel) {
        // The landing is built from the intent that the sign-in screen started, whether after Skip
        // or after a sign-in.
        ActivityController<MainActivity> landing = Robolectric.buildActivity(MainActivity.class,
                shadowOf(login).getNextStartedActivity()).setup();
        assertEquals("Shops and services of the town", ((TextView) landing.get().findViewById(R.id.shopDescription)).getText().toString());
        landing.get().findViewById(panel).performClick();
        MainActivity home = AppTest.next(landing.get(), MainActivity.class);
        // The landing is destroyed after the next MainActivity has been taken from it.
        landing.destroy();
        return home;
    }

    /** The tab that a panel opens after Skip on the sign-in screen of the start. */
    private static MainActivity skippedToTab(int panel) {
        LoginActivity login = AppTest.next(AppTest.launch(), LoginActivity.class);
        login.findViewById(R.id.skip).performClick();
        return tab(login, panel);
    }

    private static Intent started(MainActivity home, Class<?> screen) {
        // Without this idle, a start posted by the click might not be recorded yet. If nothing was
        // started, the class check fails with a NullPointerException.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void charityPanelOpensTheCharityTabWhoseStreetsAndBannersOpenTheCharityStreet() throws Exception {
        AppTest.freshBackend();
        MainActivity home = skippedToTab(R.id.left);

        // The left panel opens tab 0, the charity tab.
        assertEquals(0, ((TabHost) home.findViewById(R.id.tabHostView)).getCurrentTab());
        AppTest.touch(AppTest.textView(home.getWindow().getDecorView(), home.getString(R.string.homeCharityEvent)));
        Intent street = started(home, CharityStreetActivity.class);
        // Home's charity event link passes street 9 with flag 2.
        assertEquals("9", street.getStringExtra("streetid"));
        assertEquals(2, street.getIntExtra("flag", 0));

        ListView banners = home.findViewById(R.id.list);
        // Two banners: the first opens charity street 9, and the second opens a blog address
        // beginning with the blog URL plus "1".
        assertEquals(2, banners.getAdapter().getCount());
        banners.getAdapter().getView(0, null, banners).performClick();
        assertEquals("9", started(home, CharityStreetActivity.class).getStringExtra("streetid"));
        banners.getAdapter().getView(1, null, banners).performClick();
        assertTrue(started(home, BlogWebActivity.class).getStringExtra("BlogUrl").startsWith(Url.getBlogWebUrl() + "1"));
    }

    @Test
    public void productsTabRoutesItsBannersStreetsAndHotProductsAndRunsTheStartChecks() throws Exception {
        Backend backend = AppTest.freshBackend();
        // A stored Android version record with a download address and a note is what leads to the
        // update offer below.
        backend.store.put("version", JsonParser.parseString("{\"android\":{\"version\":\"1.1.0\",\"download\":\"https://www.shop.example/app\",\"note\":\"New\"}}"));
        LoginActivity login = AppTest.signIn("amy@example.com", "amy12345");
        // The push token is stored in "config" before home starts, so it can be sent with the
        // signed-in customer id 1.
        login.getSharedPreferences("config", 0).edit().putString(MainActivity.PROPERTY_REG_ID, "fcm-amy").commit();
        // Two cart lines make the cart badge read "2".
        AppApplication.cart_list.add(AppTest.cartLine("101", "11"));
        AppApplication.cart_list.add(AppTest.cartLine("102", "11"));
        MainActivity home = tab(login, R.id.right);

        assertEquals(1, ((TabHost) home.findViewById(R.id.tabHostView)).getCurrentTab());
        assertEquals("2", ((TextView) home.findViewById(R.id.hotlist_hot)).getText().toString());
        AppTest.waitFor("the update offer", () -> home.getString(R.string.updateornot).equals(AppTest.alertMessage()));
        AppTest.waitFor("the push token", () -> String.valueOf(backend.store.get("fcm_tokens")).contains("{\"type\":\"fcm_android\",\"token\":\"fcm-amy\",\"customer_id\":\"1\"}"));
        // The update dialog is dismissed before the tab's views are clicked.
        AppApplication.dialog.dismiss();

        ViewPager banners = home.findViewById(R.id.imgscrollView);
        // After three idle seconds the banner pager has moved on by one to item 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, banners.getCurrentItem());
        List<String> routes = new ArrayList<>();
        // Clicks each child view the pager holds. Their order need not match page order, which is
        // why the routes are sorted before comparing.
        for (int i = 0; i < banners.getChildCount(); i++) {
            banners.getChildAt(i).performClick();
            Intent intent = shadowOf(home).getNextStartedActivity();
            routes.add(intent.getComponent().getClassName() + " " + intent.getStringExtra("streetid") + " " + intent.getStringArrayListExtra("detailsurl"));
        }
        routes.sort(null);
        // After sorting, the two product banners (101, 201) come first and the street banner for
        // street 1 comes last.
        assertEquals(Arrays.asList("com.o2o.hkday.ProductPager null [" + Url.getProductUrl() + "101]",
                "com.o2o.hkday.ProductPager null [" + Url.getProductUrl() + "201]", "com.o2o.hkday.StreetActivity 1 null"), routes);

        AppTest.touch(AppTest.textView(home.getWindow().getDecorView(), "Fashion Street"));
        Intent street = started(home, StreetActivity.class);
        assertEquals("2", street.getStringExtra("streetid"));
        // The street URL is built from the main URL with the street id as the path.
        assertEquals(Url.getMainUrl() + "index.php?route=app/street&path=2", street.getStringExtra("streeturl"));
        AppTest.touch(AppTest.textView(home.getWindow().getDecorView(), "Town Health"));
        assertEquals("10", started(home, TownHealthActivity.class).getStringExtra("streetid"));
        AppTest.touch(AppTest.textView(home.getWindow().getDecorView(), "NGO Street"));
        assertEquals("9", started(home, CharityStreetActivity.class).getStringExtra("streetid"));
        AppTest.touch(AppTest.textView(home.getWindow().getDecorView(), "Trade Street"));
        // A signed-in user's Trade Street opens SpecificProductActivity with isB2b set.
        assertTrue(started(home, SpecificProductActivity.class).getBooleanExtra("isB2b", false));

        GridView hot = home.findViewById(R.id.dailygridview);
        assertEquals(2, hot.getChildCount());
        // Row 1 is clicked. The pager gets both hot product ids as bare strings and starts at
        // index 1.
        hot.performItemClick(hot.getChildAt(1), 1, 1);
        Intent product = started(home, ProductPager.class);
        assertEquals(Arrays.asList("101", "201"), product.getStringArrayListExtra("detailsurl"));
        assertEquals(1, product.getIntExtra("index", 0));
    }

    @Test
    public void signedOutTheTradeStreetIsRefusedAndTownHealthShowsItsIntro() throws Exception {
        AppTest.freshBackend();
        MainActivity home = skippedToTab(R.id.right);

        AppTest.touch(AppTest.textView(home.getWindow().getDecorView(), "Trade Street"));
        // Signed out, Trade Street shows b2b_fail_msg and starts nothing.
        assertEquals(home.getString(R.string.b2b_fail_msg), AppTest.alertMessage());
        assertNull(shadowOf(home).getNextStartedActivity());
        AppApplication.dialog.dismiss();
        AppTest.touch(AppTest.textView(home.getWindow().getDecorView(), "Town Health"));
        // Signed out, Town Health opens its intro, passing the street name.
        assertEquals("Town Health", started(home, TownHealthIntro.class).getStringExtra("streetname"));
    }

    @Test
    public void theBarsSearchOpensTheSearch() throws Exception {
        AppTest.freshBackend();
        MainActivity home = skippedToTab(R.id.right);

        shadowOf(home).clickMenuItem(R.id.search);

        started(home, NewSearchActivity.class);
    }

    @Test
    public void aWrongCorporateCodeIsRefusedAndARightOneOpensTheOfferStreet() throws Exception {
        Backend backend = AppTest.freshBackend();
        MainActivity home = skippedToTab(R.id.right);
        EditText code = home.findViewById(R.id.input_code);

        // A wrong code shows invalid_corporate_code in a dialog, clears the field and starts
        // nothing.
        code.setText("HARBOUR-GUEST");
        home.findViewById(R.id.confirm).performClick();
        AppTest.waitFor("the refusal", () -> AppTest.shownDialog() != null && AppTest.shownDialog().findViewById(R.id.content) != null);
        assertEquals(home.getString(R.string.invalid_corporate_code),
                ((TextView) AppTest.shownDialog().findViewById(R.id.content)).getText().toString());
        assertEquals("", code.getText().toString());
        assertNull(shadowOf(home).getNextStartedActivity());
        AppTest.shownDialog().dismiss();

        // A right code opens StreetActivity marked as a corporate offer with the offer's name. The
        // server session records the code, and the field is left filled.
        code.setText("HARBOUR-STAFF");
        home.findViewById(R.id.confirm).performClick();
        AppTest.waitFor("the offer street", () -> shadowOf(home).peekNextStartedActivity() != null);
        Intent street = started(home, StreetActivity.class);
        assertTrue(street.getBooleanExtra("isCorporateOffer", false));
        assertEquals("Harbour Bank Staff Offers", street.getStringExtra("streetname"));
        assertTrue(backend.sessions().stream().anyMatch(s -> "HARBOUR-STAFF".equals(s.promotionCode)));
        assertFalse(code.getText().toString().isEmpty());
    }
}
