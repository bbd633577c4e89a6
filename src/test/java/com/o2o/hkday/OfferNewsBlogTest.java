/*
 * Drives the offer, news and blog screens under Robolectric. Each screen is built from an intent
 * that carries the extras it reads: a URL and, for offers and the blog, the street name. setUp
 * gives every test a fresh backend and the home screen, which then serves as the context of each
 * intent. Both offer tests go through sharedAfterRelatedProducts, which waits for the
 * related-products grid, checks its names, taps one product into the pager and reads back the text
 * handed to the share chooser. The other tests cover an unknown offer closing its page, the news
 * text-size buttons and picture tap, and the blog's web view and title.
 */
package com.o2o.hkday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.o2o.hkday.constant.Url;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The offer, news and blog pages, from the intents that the street's and the shop's tabs put. */
@RunWith(RobolectricTestRunner.class)
public class OfferNewsBlogTest {

    /**
     * The home screen reached in setUp; the intents below use it only as their context.
     */
    private MainActivity home;

    @Before
    public void setUp() throws Exception {
        AppTest.freshBackend();
        home = AppTest.skipToHome();
    }

    private OfferActivity offer(String url) {
        // The URL alone tells a street offer from a shop offer: the two offer tests differ only in
        // its base, and the shared link follows it.
        Intent intent = new Intent(home, OfferActivity.class).putExtra("offerurl", url).putExtra("streetname", "Food Street");
        return Robolectric.buildActivity(OfferActivity.class, intent).setup().get();
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Waits for the offer, checks its products, opens the pager on the second and returns the shared text. */
    private static String sharedAfterRelatedProducts(OfferActivity offer, String... products) {
        // The offer arrives after setup returns, so the grid is looked up only once the wait has
        // seen it.
        AppTest.waitFor("the offer", () -> offer.findViewById(R.id.horizon_listview_relativeproduct) != null);
        GridView related = offer.findViewById(R.id.horizon_listview_relativeproduct);
        assertEquals(Arrays.asList(products), AppTest.texts(related, R.id.text_list_item));
        // Item 1 is the second product, and the pager intent must carry that same position as its
        // index.
        shadowOf(related).performItemClick(1);
        // getNextStartedActivity removes the oldest started intent from the queue. The pager's
        // intent must be taken here, before the share click, or the chooser read below would be
        // the pager's intent instead.
        Intent pager = shadowOf(offer).getNextStartedActivity();
        assertEquals(ProductPager.class.getName(), pager.getComponent().getClassName());
        assertEquals(1, pager.getIntExtra("index", -1));

        offer.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(offer).getNextStartedActivity();
        // The share button starts a chooser, and the text sits on the wrapped send intent in
        // EXTRA_INTENT, not on the chooser itself.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void streetOfferShowsItsProductsAndSharesTheStreetOfferLink() {
        OfferActivity offer = offer(Url.getStreetOfferUrl() + "1");

        String shared = sharedAfterRelatedProducts(offer, "Jasmine Tea", "Pu-erh Tea");
        assertEquals("Tea week", text(offer, R.id.title));
        // The date view joins the deadline label and the date with nothing between them, so the
        // label is followed directly by 2030-06-30.
        assertEquals(offer.getString(R.string.deadline) + "2030-06-30", text(offer, R.id.date));
        // Only the end is checked, as the shared text may carry words before the link; offer 1
        // under the street base gives street-offer/1.
        assertTrue(shared.endsWith(Url.getShareUrl() + "street-offer/1"));
    }

    @Test
    public void shopOfferShowsItsProductsAndSharesTheShopOfferLink() {
        OfferActivity offer = offer(Url.getOfferUrl() + "1");

        String shared = sharedAfterRelatedProducts(offer, "Oolong Tea", "Clay Teapot");
        assertEquals("Two teas, one pot", text(offer, R.id.title));
        assertTrue(shared.endsWith(Url.getShareUrl() + "shop-offer/1"));
    }

    @Test
    public void anOfferTheServerDoesNotKnowClosesThePage() {
        // Id 99 has no offer to show, so the page is expected to finish itself and leave the
        // network-failure toast as the latest one.
        OfferActivity offer = offer(Url.getOfferUrl() + "99");

        // Finishing follows the failed load, so the check waits on isFinishing rather than reading
        // it at once.
        AppTest.waitFor("the page to close", offer::isFinishing);
        assertEquals(offer.getString(R.string.networkfailed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newsTextSizeButtonsChangeTheTextAndThePictureOpensTheImagePager() {
        Intent intent = new Intent(home, NewsActivity.class).putExtra("NewsUrl", Url.getNewsUrl() + "1");
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class, intent).setup().get();

        // Waiting on the exact title makes sure the news has arrived before its body and text
        // sizes are read.
        AppTest.waitFor("the news", () -> text(news, R.id.title).equals("The spring teas are in"));
        TextView body = news.findViewById(R.id.newstext);
        assertEquals("Our spring green teas came in this week.", body.getText().toString().trim());
        float size = body.getTextSize();
        news.findViewById(R.id.big).performClick();
        news.findViewById(R.id.big).performClick();
        // There are two enlarging taps, then one shrinking tap. Only the direction of each change
        // is checked, not the size per step.
        float bigger = body.getTextSize();
        assertTrue(bigger > size);
        news.findViewById(R.id.small).performClick();
        assertTrue(body.getTextSize() < bigger);

        news.findViewById(R.id.newsimage).performClick();
        // One picture gives a list of one path and index 0.
        Intent pager = AppTest.next(news, ImageDetailsPagerActivity.class).getIntent();
        assertEquals(Arrays.asList("image/news/spring.png"), pager.getStringArrayListExtra("urllist"));
        assertEquals(0, pager.getIntExtra("index", -1));
    }

    @Test
    public void blogPageLoadsTheBlogUnderTheStreetName() {
        String url = Url.getBlogWebUrl() + "1&language=1";
        // The cast selects putExtra's CharSequence overload, so the street name is stored as a
        // CharSequence rather than as a String.
        Intent intent = new Intent(home, BlogWebActivity.class).putExtra("BlogUrl", url).putExtra("streetname", (CharSequence) "Food Street");
        BlogWebActivity blog = Robolectric.buildActivity(BlogWebActivity.class, intent).setup().get();

        // The web view must load exactly the URL from the intent, language parameter included.
        assertEquals(url, shadowOf((android.webkit.WebView) blog.findViewById(R.id.tip_webView)).getLastLoadedUrl());
        assertEquals("Food Street", blog.getActionBar().getTitle());
    }
}
