/*
 * Checks the app's deep-link entry. open resolves each link through the package manager, which
 * proves the manifest routes it to DeepLinkActivity, and then runs that dispatcher, which must
 * finish during setup. screenOf takes the welcome screen the dispatcher started, checks its
 * deep-link flag and returns the screen placed over home. One test covers each supported path
 * kind; the other covers a link with an extra segment, where the dispatcher still finishes but
 * nothing starts.
 */
package com.o2o.hkday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.o2o.hkday.constant.Url;
import com.o2o.hkday.deeplink.DeepLinkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** The shared links: each opens the start, then home with its screen on top. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    /**
     * The Robolectric application is used both for the package manager lookup and to read which
     * activity, if any, was started.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the link as the system does (through the manifest's filters); returns the start that the dispatcher opened. */
    private DeepLinkActivity open(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        // resolveActivity returns null when no filter matches, so the field access here would fail
        // the test for a link the manifest does not accept.
        assertEquals(DeepLinkActivity.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        DeepLinkActivity dispatcher = Robolectric.buildActivity(DeepLinkActivity.class, view).setup().get();
        // The dispatcher must finish during setup whether or not it recognised the link.
        assertTrue(dispatcher.isFinishing());
        return dispatcher;
    }

    /** Runs the start that the link opened and returns the screen it put on top of home. */
    private Intent screenOf(String link) {
        WelcomeActivity welcome = AppTest.next(open(link), WelcomeActivity.class);
        // The welcome screen is told it came from a link through this boolean extra, which
        // defaults to false.
        assertTrue(welcome.getIntent().getBooleanExtra("is_deep_link_flag", false));
        return AppTest.screenOverHome(welcome);
    }

    private static void assertScreen(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void eachKindOfSharedLinkOpensItsScreenOverHome() throws Exception {
        AppTest.freshBackend();

        // A product link gives ProductPager a one-element list holding the product URL plus the
        // id.
        Intent product = screenOf("https://www.shop.example/product/650");
        assertScreen(ProductPager.class, product);
        assertEquals(Collections.singletonList(Url.getProductUrl() + "650"), product.getStringArrayListExtra("detailsurl"));
        Intent shopOffer = screenOf("http://www.shop.example/shop-offer/7");
        assertScreen(OfferActivity.class, shopOffer);
        assertEquals(Url.getOfferUrl() + "7", shopOffer.getStringExtra("offerurl"));
        Intent shop = screenOf("https://www.shop.example/shop-product/11");
        assertScreen(ShopDetailAcitivity.class, shop);
        assertEquals(Url.getShopUrl() + "11", shop.getStringExtra("shopdetailsurl"));
        assertEquals("11", shop.getStringExtra("shopid"));
        // Offer links for streets and for shops both open OfferActivity, each with its own base
        // URL.
        Intent streetOffer = screenOf("http://www.shop.example/street-offer/3");
        assertScreen(OfferActivity.class, streetOffer);
        assertEquals(Url.getStreetOfferUrl() + "3", streetOffer.getStringExtra("offerurl"));
        // A street link passes the id as the string extra streetid together with an int flag of 1.
        Intent street = screenOf("https://www.shop.example/street-product-list/2");
        assertScreen(StreetActivity.class, street);
        assertEquals("2", street.getStringExtra("streetid"));
        assertEquals(1, street.getIntExtra("flag", 0));
        // An event-signup link opens the static styled pager instead of ProductPager, again with a
        // single product URL.
        Intent event = screenOf("https://www.shop.example/event-signup/651");
        assertScreen(ProductStaticStyledPager.class, event);
        assertEquals(Collections.singletonList(Url.getProductUrl() + "651"), event.getStringArrayListExtra("detailsurl"));
    }

    @Test
    public void aLinkThatNoEntryMatchesOpensNothing() {
        // The extra "/reviews" segment still resolves to the dispatcher (open checks this), but no
        // route accepts it.
        open("https://www.shop.example/product/650/reviews");

        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
