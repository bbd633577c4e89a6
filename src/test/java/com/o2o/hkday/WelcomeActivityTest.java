/*
 * Drives the start from the launcher against the in-memory backend. The first test checks the
 * language call, the cached home page and the way through sign-in to home. The second test seeds a
 * full-screen ad and checks that it comes between skipping sign-in and home, and that tapping it
 * opens the product.
 */
package com.o2o.hkday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import backend.Backend;

import com.google.gson.JsonParser;
import com.o2o.hkday.Tools.SharedPreferencesFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start from the launcher, as a user sees it. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh backend, so an ad seeded by one test can't leak into the other.
        backend = AppTest.freshBackend();
    }

    @Test
    public void firstStartKeepsTheHomePageAndOpensSignInWhoseSkipLeadsHome() {
        WelcomeActivity welcome = AppTest.launch();

        // The backend's app/language route stores language_code on the caller's session, so some
        // session holding en shows that the start sent the language.
        assertTrue(backend.sessions().stream().anyMatch(s -> "en".equals(s.language)));
        // The cached home page is compared with the backend's home entry as parsed JSON, so
        // spacing and the order of keys do not matter.
        assertEquals(backend.store.get("home"), JsonParser.parseString(SharedPreferencesFactory.grabString(welcome, "maincache")));
        LoginActivity login = AppTest.next(welcome, LoginActivity.class);
        // The sign-in screen that the launcher opens is marked with welcomelogin and carries no
        // href.
        assertTrue(login.getIntent().getBooleanExtra("welcomelogin", false));
        assertFalse(login.getIntent().hasExtra("href"));

        login.findViewById(R.id.skip).performClick();
        AppTest.next(login, MainActivity.class);
    }

    @Test
    public void theBackendsAdComesBetweenSkipAndHome() {
        // Seeds the fullads entry that the app/fullads route serves; with it set, skipping sign-in
        // must lead to the ad instead of straight to home.
        backend.store.put("fullads", JsonParser.parseString("{\"image\":\"image/ad/tea.png\",\"type\":\"product\","
                + "\"product_id\":\"101\",\"street_name\":\"Food Street\",\"href\":\"https://app.shop.example/ad\",\"ga_tag\":\"ad\"}"));
        LoginActivity login = AppTest.next(AppTest.launch(), LoginActivity.class);

        login.findViewById(R.id.skip).performClick();
        ImageViewActivity ad = AppTest.next(login, ImageViewActivity.class);
        ad.findViewById(R.id.imageview).performClick();
        // Tapping the picture starts the product pager and passes along the ad's street name.
        Intent product = shadowOf(ad).getNextStartedActivity();
        assertEquals(ProductStaticStyledPager.class.getName(), product.getComponent().getClassName());
        assertEquals("Food Street", product.getStringExtra("streetname"));

        // Closing the ad goes on to home.
        ad.findViewById(R.id.cancel).performClick();
        AppTest.next(ad, MainActivity.class);
    }
}
