/*
 * Tests TownHealthIntro, opened with the town-health intent from home, on a reset backend. The
 * intro helper builds the screen and waits for its pop-up ad to start the image viewer. One test
 * follows the diary button through the sign-in it requires and back to the diary. The other
 * follows the reservation button through the terms dialog that a user without the agreement must
 * confirm, then checks both the next screen and the stored agreement.
 */
package com.o2o.hkday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import backend.Backend;

import com.o2o.hkday.constant.Request_ResultCode;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.townhealth.TownHealthActivity;
import com.o2o.hkday.townhealth.TownHealthIntro;
import com.o2o.hkday.townhealth.UserSchedule1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The town-health intro from home's town-health street: its page, its pop-up ad, the sign-in and the terms. */
@RunWith(RobolectricTestRunner.class)
public class TownHealthIntroTest {

    /** The intro as home opens it, once its pop-up ad has opened the image viewer. */
    private static TownHealthIntro intro(MainActivity home) {
        TownHealthIntro intro = Robolectric.buildActivity(TownHealthIntro.class, TownHealthSupport.townHealthStreet(home)).setup().get();
        // A one-slot array lets the lambda keep the intent it found, because a lambda cannot
        // assign a local variable.
        Intent[] ad = new Intent[1];
        AppTest.waitFor("the pop-up ad", () -> (ad[0] = TownHealthSupport.started()) != null);
        assertEquals(ImageViewActivity.class.getName(), ad[0].getComponent().getClassName());
        assertEquals("image/ads/flu.png", ad[0].getStringExtra("image"));
        assertTrue(ad[0].getBooleanExtra("street_ads", false));
        return intro;
    }

    @Test
    public void signedOutTheDiaryButtonSignsInFirstThenOpensTheDiary() throws Exception {
        AppTest.freshBackend();
        // Null credentials leave home signed out.
        TownHealthIntro intro = intro(TownHealthSupport.home(null, null));
        assertEquals(Url.getTownHealthIntroEnUrl(), shadowOf((WebView) intro.findViewById(R.id.web)).getLastLoadedUrl());

        intro.findViewById(R.id.healthdiary).performClick();
        // Signed out, the button asks for a login under LOGIN_DIARY_CODE instead of opening the
        // diary.
        ShadowActivity.IntentForResult toLogin = shadowOf(intro).getNextStartedActivityForResult();
        assertEquals(Request_ResultCode.LOGIN_DIARY_CODE, toLogin.requestCode);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin.intent).setup().get();
        TownHealthSupport.signIn(login, "amy@example.com", "amy12345");
        // Robolectric does not pass results between activities by itself, so the login's result
        // code is handed back to the intro under the same request.
        shadowOf(intro).receiveResult(toLogin.intent, shadowOf(login).getResultCode(), null);

        Intent diary = shadowOf(intro).getNextStartedActivity();
        assertEquals(UserSchedule1.class.getName(), diary.getComponent().getClassName());
        assertEquals("10", diary.getStringExtra("streetid"));
        assertEquals("Town Health", diary.getStringExtra("streetname"));
        // The diary gets the town-health street's id and name with backtownhealth set, and the
        // intro finishes behind it.
        assertTrue(diary.getBooleanExtra("backtownhealth", false));
        assertTrue(intro.isFinishing());
    }

    @Test
    public void withoutTheAgreementTheTermsComeFirstAndTheirConfirmIsSaved() throws Exception {
        // The backend is kept so its account store can be read at the end.
        Backend backend = AppTest.freshBackend();
        TownHealthIntro intro = intro(TownHealthSupport.home("ben@example.com", "ben12345"));

        // Ben has no agreement yet, so the reservation button shows the terms instead of opening
        // the street.
        intro.findViewById(R.id.reservation).performClick();
        AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(terms.isShowing());
        assertEquals(Url.getAgreementUrl(), shadowOf((WebView) terms.findViewById(R.id.tip_webView)).getLastLoadedUrl());
        terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent[] next = new Intent[1];
        AppTest.waitFor("the street's tabs", () -> (next[0] = TownHealthSupport.started()) != null);
        assertEquals(TownHealthActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("10", next[0].getStringExtra("streetid"));
        // After the confirm, the app reloads the account into UserActivity.usermsg, whose first
        // entry then carries agreement "1".
        AppTest.waitFor("the account to reload", () -> "1".equals(UserActivity.usermsg.get(0).getAgreement()));
        // The backend holds the same value in the account's townhealth_agreement field.
        assertEquals("1", backend.store.account("email", "ben@example.com").get("townhealth_agreement").getAsString());
    }
}
