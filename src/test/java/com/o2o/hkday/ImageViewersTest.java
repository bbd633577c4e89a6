/*
 * Tests for three image screens: the street's full-screen ad, the picture pager and the zoomable
 * photo viewer, each run under Robolectric from a home screen reached through AppTest.skipToHome
 * after AppTest.freshBackend. The png helper builds real PNG bytes, which are written to a
 * temporary file or served through the content resolver, so the photo viewer has something it can
 * decode. The start helper runs a screen through its full lifecycle with a given intent. The tests
 * check the intents that taps start, the pager's position, zooming, and that a notification
 * waiting in shared preferences opens before any viewer.
 */
package com.o2o.hkday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.GridView;

import com.o2o.hkday.Tools.SharedPreferencesFactory;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.ui.ExtendedCirclePageIndicator;
import com.o2o.hkday.ui.ExtendedViewPager;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/** The image viewers: a street's full-screen ad, the picture pager and the zoomable photo. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppTest.RealTabHost.class, AppTest.RealTabSpec.class})
public class ImageViewersTest {

    // Home screen that each test starts from; it also serves as the context for intents and as the
    // owner of the content resolver.
    private MainActivity home;

    @Before
    public void setUp() throws Exception {
        AppTest.freshBackend();
        home = AppTest.skipToHome();
    }

    // A 40 by 30 ARGB bitmap compressed as PNG. The quality value 100 has no effect on lossless
    // PNG. The bytes decode as a real image.
    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    // setup() moves the screen through create, start, resume and visible, so the returned screen
    // is fully shown.
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void streetAdTapOpensItsShopUnderTheStreetNameAndCloseGoesBackToTheStreet() {
        // Street "1" is expected to carry an ad for shop 14, so the shop address checked below is
        // Url.getShopUrl() followed by "14".
        Intent intent = new Intent(home, StreetActivity.class).putExtra("streetid", "1").putExtra("streetname", "Food Street");
        StreetActivity street = start(StreetActivity.class, intent);
        GridView grid = street.findViewById(R.id.horizon_listview_street);
        // The ad screen is looked for only once the product grid has an adapter, that is, after
        // the street's reply has been handled.
        AppTest.waitFor("the products", () -> grid.getAdapter() != null);

        ImageViewActivity ad = AppTest.next(street, ImageViewActivity.class);
        ad.findViewById(R.id.imageview).performClick();
        // getNextStartedActivity removes the intent it returns, so the null check after cancel
        // shows that closing starts nothing further.
        Intent shop = shadowOf(ad).getNextStartedActivity();
        assertEquals(ShopDetailAcitivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(Url.getShopUrl() + "14", shop.getStringExtra("shopdetailsurl"));
        assertEquals("14", shop.getStringExtra("shopid"));
        assertEquals("Food Street", shop.getStringExtra("streetname"));

        ad.findViewById(R.id.cancel).performClick();
        assertTrue(ad.isFinishing());
        assertNull(shadowOf(ad).getNextStartedActivity());
    }

    @Test
    public void picturePagerStartsAtTheGivenIndexAndSwipesWithItsIndicator() {
        // Three images with start index 1, so the pager should open on "image/b.png".
        AppApplication.seeBiggerImage(new ArrayList<>(Arrays.asList("image/a.png", "image/b.png", "image/c.png")), 1, home);
        ImageDetailsPagerActivity pictures = AppTest.next(home, ImageDetailsPagerActivity.class);

        ExtendedViewPager pager = pictures.findViewById(R.id.imagepager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // The indicator must be bound to this same pager, or swiping would not move its dots.
        assertSame(pager, ((ExtendedCirclePageIndicator) pictures.findViewById(R.id.indicator)).getViewPager());
        pager.setCurrentItem(2);
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void photoViewerShowsAPhotoByPathOrContentUriAndZooms() throws Exception {
        File file = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png());
        }
        // The "uri" extra carries a plain file path to the temporary PNG.
        ImageViewTouchActivity byPath = start(ImageViewTouchActivity.class,
                new Intent(home, ImageViewTouchActivity.class).putExtra("uri", file.getPath()));
        ImageViewTouch photo = byPath.findViewById(R.id.imageviewtouch);
        assertNotNull(photo.getDrawable());
        // Runs the tasks queued on the main looper before the fitted scale is read, so the
        // baseline is taken after that work has run.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        float fitted = photo.getScale();
        // A duration of 0 applies the maximum zoom at once, so the scale can be compared straight
        // away.
        photo.zoomTo(photo.getMaxScale(), 0);
        assertTrue(photo.getScale() > fitted);

        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The content resolver returns these PNG bytes for this URI, so the "content_uri" path can
        // be tested without a media store.
        shadowOf(home.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png()));
        ImageViewTouchActivity byUri = start(ImageViewTouchActivity.class,
                new Intent(home, ImageViewTouchActivity.class).putExtra("content_uri", picked.toString()));
        assertNotNull(((ImageViewTouch) byUri.findViewById(R.id.imageviewtouch)).getDrawable());
        byUri.findViewById(R.id.cancel).performClick();
        assertTrue(byUri.isFinishing());
    }

    // Points the given intent at the viewer, starts the viewer, and expects the first screen it
    // starts to be NotificationActivity.
    private <T extends Activity> void opensThePushFirst(Class<T> viewer, Intent intent) {
        Intent next = shadowOf(start(viewer, intent.setClass(home, viewer))).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void eachViewerOpensAWaitingPushFirst() {
        // Both saved strings together form the waiting notification. The last viewer is given a
        // path to a file that does not exist, which shows that the notification opens even when
        // there is no photo.
        SharedPreferencesFactory.saveString(home, "notificationType", "Dialog");
        SharedPreferencesFactory.saveString(home, "notificationContent", "Tea week starts today");

        opensThePushFirst(ImageViewActivity.class, new Intent().putExtra("image", "image/ad/bakery.png").putExtra("type", "vendor"));
        opensThePushFirst(ImageDetailsPagerActivity.class, new Intent().putStringArrayListExtra("urllist", new ArrayList<>(Arrays.asList("image/a.png"))));
        opensThePushFirst(ImageViewTouchActivity.class, new Intent().putExtra("uri", "/no/such/photo.png"));
    }
}
