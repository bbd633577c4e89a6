/*
 * Feeds push messages to the app's receiving services under Robolectric and checks the
 * notifications they post and the screens their taps open. fcm builds an FCM RemoteMessage from
 * key-value pairs and passes it to HKDayFirebaseMessagingService. tap then builds
 * NotificationActivity from the intent saved in the notification's PendingIntent, and press
 * answers that screen's dialog. gcm sends a legacy broadcast, idles the main looper so the
 * receiver starts GcmIntentService, and runs that service's handler on the handed intent. The
 * settings toggle decides whether GCM posts anything, and the token test checks the app field, the
 * config preferences and the backend store.
 */
package com.o2o.hkday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ToggleButton;

import backend.Backend;

import com.google.firebase.messaging.RemoteMessage;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.service.HKDayFirebaseInstanceIDService;
import com.o2o.hkday.service.HKDayFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

/** Push messages: FCM's, with the notification's tap, the token refresh, and the legacy GCM ones. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadowed system manager whose posted notifications the tests read.
     */
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

    private Notification fcm(String... data) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("hkday@fcm.googleapis.com");
        // data alternates keys and values, so it must have an even length; an odd length fails on
        // data[i + 1].
        for (int i = 0; i < data.length; i += 2) {
            message.addData(data[i], data[i + 1]);
        }
        Robolectric.setupService(HKDayFirebaseMessagingService.class).onMessageReceived(message.build());
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        // Exactly one notification must be up after the message, and that one is returned.
        assertEquals(1, shown.size());
        return shown.get(0);
    }

    private NotificationActivity tap(Notification notification) {
        // Robolectric keeps the intent a PendingIntent was made from, and the activity is built
        // from it as the system would start it on a tap.
        return Robolectric.buildActivity(NotificationActivity.class, shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
    }

    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
    }

    @Test
    public void aProductPushNotifiesAndItsTapOpensTheProductOverHome() throws Exception {
        AppTest.freshBackend();
        // The href is relative, and the product pager gets the main URL put in front of it.
        Notification notification = fcm("type", "product", "title", "Tea week", "content", "Jasmine Tea is 10% off.",
                "href", "index.php?route=app/product&product_id=650");

        assertEquals("Tea week", shadowOf(notification).getContentTitle());
        NotificationActivity shown = tap(notification);
        assertEquals("Jasmine Tea is 10% off.", AppTest.alertMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        // The tap first leads to the welcome screen, and from there the product pager is expected
        // to open above home.
        Intent product = AppTest.screenOverHome(AppTest.next(shown, WelcomeActivity.class));
        assertEquals(ProductPager.class.getName(), product.getComponent().getClassName());
        assertEquals(Collections.singletonList(Url.getMainUrl() + "index.php?route=app/product&product_id=650"),
                product.getStringArrayListExtra("detailsurl"));
    }

    @Test
    public void aDialogPushShowsItsTextAndAnHrefPushOpensItsPage() {
        NotificationActivity dialog = tap(fcm("type", "Dialog", "title", "Closed on Monday", "content", "The shop rests on 1 January."));
        assertEquals("The shop rests on 1 January.", AppTest.alertMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        // Accepting a plain dialog push only closes the screen.
        assertTrue(dialog.isFinishing());

        NotificationActivity href = tap(fcm("type", "href", "title", "News", "content", "Read the news.", "href", "https://www.shop.example/news"));
        press(DialogInterface.BUTTON_POSITIVE);
        // An href push opens its absolute link with ACTION_VIEW.
        Intent page = shadowOf(href).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.shop.example/news", page.getDataString());
    }

    /** Google's token service can't be reached here: the test hands the service the token, as onTokenRefresh would. */
    @Test
    public void aTokenRefreshKeepsTheTokenAndRegistersIt() throws Exception {
        Backend backend = AppTest.freshBackend();
        // The method is private, so it is reached by reflection and made accessible before being
        // invoked on a set-up service.
        Method refreshed = HKDayFirebaseInstanceIDService.class.getDeclaredMethod("sendRegistrationToServer", String.class);
        refreshed.setAccessible(true);
        refreshed.invoke(Robolectric.setupService(HKDayFirebaseInstanceIDService.class), "fcm-token-7");

        assertEquals("fcm-token-7", AppApplication.regid);
        // The token is kept three ways: in AppApplication.regid, under registration_id in the
        // config preferences, and in the backend as an fcm_android token.
        assertEquals("fcm-token-7", app.getSharedPreferences("config", 0).getString("registration_id", null));
        assertTrue(String.valueOf(backend.store.get("fcm_tokens")).contains("\"type\":\"fcm_android\",\"token\":\"fcm-token-7\""));
    }

    /** Hands a GCM message to the receiver as the system does and runs the service it starts; returns the id it may post under. */
    private int gcm(String type) {
        // The id is a constant of the service, read up front so the caller can look the
        // notification up under it.
        int id = GcmIntentService.NOTIFICATION_ID;
        // The action and category are those of a GCM delivery for this package. The street name
        // extra is JSON with an English name.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.o2o.hkday").putExtra("Type", type)
                .putExtra("Title", "About " + type).putExtra("Content", "Something new.").putExtra("href", "7")
                .putExtra("street_name", "{\"en\":{\"name\":\"Tea Street\"}}"));
        // Broadcasts are delivered on the main looper, so it is idled before the started service
        // is looked for.
        shadowOf(Looper.getMainLooper()).idle();
        Intent handed = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), handed.getComponent().getClassName());
        // The service's own worker is not used: after create, onHandleIntent runs here on the
        // handed intent.
        Robolectric.buildService(GcmIntentService.class, handed).create().get().onHandleIntent(handed);
        return id;
    }

    private void setNotifications(boolean on) {
        ToggleButton toggle = (ToggleButton) Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.notification);
        // The toggle is clicked only when its state differs, so each call sets the state rather
        // than flipping it.
        if (toggle.isChecked() != on) {
            toggle.performClick();
        }
    }

    @Test
    public void eachGcmTypeNotifiesWithItsScreenWhileSettingsAllowIt() {
        setNotifications(true);
        Object[][] screens = {{"Dialog", WelcomeActivity.class}, {"updateHistory", UserActivity.class},
                {"offer", OfferActivity.class}, {"product", Productdetail.class}, {"vendor", ShopDetailAcitivity.class},
                {"street", StreetActivity.class}, {"street_offer", OfferActivity.class},
                {"specific_prod", SpecificProductActivity.class}, {"blog", BlogWebActivity.class},
                {"reservation", LoginActivity.class}, {"health_diary", LoginActivity.class}};
        for (Object[] screen : screens) {
            // Every GCM type is looked up under the same id, so each round reads the notification
            // right after its own message.
            Notification notification = shadowOf(notifications).getNotification(gcm((String) screen[0]));
            assertEquals("About " + screen[0], shadowOf(notification).getContentTitle());
            Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(((Class<?>) screen[1]).getName(), tap.getComponent().getClassName());
        }
        // For a street message, the name from the JSON extra is passed on to the screen.
        assertEquals("Tea Street", shadowOf(shadowOf(notifications).getNotification(gcm("street")).contentIntent)
                .getSavedIntent().getStringExtra("streetname"));
        Intent href = shadowOf(shadowOf(notifications).getNotification(gcm("href")).contentIntent).getSavedIntent();
        // An href message puts its href into the tap intent's data.
        assertEquals("7", href.getDataString());
    }

    @Test
    public void gcmPostsNothingWhileSettingsTurnNotificationsOff() {
        setNotifications(true);
        // Turning the setting on and then off leaves it off whatever it was before, and then
        // nothing is posted under the id.
        setNotifications(false);

        assertNull(shadowOf(notifications).getNotification(gcm("product")));
    }
}
