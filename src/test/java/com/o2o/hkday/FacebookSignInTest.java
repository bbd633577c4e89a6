/*
 * Covers three outcomes once a token exists. A start with a token already linked to an account
 * goes straight to home signed in. A token for an unknown person leads through the terms screen to
 * registration. A token whose e-mail belongs to an existing account asks for that account's
 * password and links it. facebookToken stores the token, and afterFacebookSignIn then calls
 * LoginActivity's private facebookLogInClient by reflection.
 */
package com.o2o.hkday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import backend.Backend;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.Request_ResultCode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Date;

/**
 * Facebook can't be reached here, so each test hands the app a token, as the Facebook SDK would after a sign-in,
 * and the app's own part runs from there: the token goes to the backend's Facebook route and the app follows its answer.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookSignInTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = AppTest.freshBackend();
    }

    private static void facebookToken(String token) {
        // The token is set in the app's static field and as the SDK's current AccessToken. It has
        // app id "0", user id "user", only the email permission and an expiry one hour (3600000
        // ms) from now.
        AppApplication.facebookAccessToken = token;
        AccessToken.setCurrentAccessToken(new AccessToken(token, "0", "user", Collections.singleton("email"),
                Collections.emptySet(), AccessTokenSource.FACEBOOK_APPLICATION_WEB, new Date(System.currentTimeMillis() + 3600000),
                new Date()));
    }

    /** What the sign-in screen does once Facebook has given it a token with an e-mail address. */
    private static void afterFacebookSignIn(LoginActivity login, String token) throws Exception {
        facebookToken(token);
        // facebookLogInClient is private, so it is reached by reflection. Renaming it or changing
        // its String parameter makes this fail with NoSuchMethodException.
        Method client = LoginActivity.class.getDeclaredMethod("facebookLogInClient", String.class);
        client.setAccessible(true);
        client.invoke(login, token);
    }

    @Test
    public void aStartWithALinkedTokenSignsIn() {
        // One launch runs before the token is set. Only the second launch, made with the token in
        // place, is followed to home.
        AppTest.launch();
        facebookToken("fb-token-amy");

        MainActivity home = AppTest.next(AppTest.launch(), MainActivity.class);
        assertTrue(AppApplication.isHasLogin());
        assertEquals("amy@example.com", UserActivity.usermsg.get(0).getEmail());
        // Home receives isLanding as the string "true", not as a boolean.
        assertEquals("true", home.getIntent().getStringExtra("isLanding"));
    }

    @Test
    public void anUnknownPersonRegistersThroughTheTerms() throws Exception {
        LoginActivity login = AppTest.next(AppTest.launch(), LoginActivity.class);
        afterFacebookSignIn(login, "fb-token-dora");

        // The result-start is peeked rather than taken, so the intent can be read again below and
        // AppTest.next can still take it.
        AppTest.waitFor("the terms", () -> shadowOf(login).peekNextStartedActivityForResult() != null
                && WebActivity.class.getName().equals(shadowOf(login).peekNextStartedActivityForResult().intent.getComponent().getClassName()));
        Intent termsIntent = shadowOf(login).peekNextStartedActivityForResult().intent;
        // The facebook_register extra marks the terms screen as the one opened for a Facebook
        // registration.
        assertTrue(termsIntent.getBooleanExtra("facebook_register", false));
        WebActivity terms = AppTest.next(login, WebActivity.class);
        // Leaving the terms through back is what completes the registration, which the terms
        // screen finishing confirms.
        terms.findViewById(R.id.back).performClick();

        AppTest.waitFor("the registration", terms::isFinishing);
        // The new account for the Facebook e-mail stores the Facebook id.
        assertEquals("fb-1003", backend.store.account("email", "dora@example.com").get("facebook_id").getAsString());
        // The terms screen's success result is handed to the sign-in screen, using the same intent
        // that started the terms screen.
        shadowOf(login).receiveResult(termsIntent, Request_ResultCode.LOGINSUCCESS_RESULT_CODE, null);
        AppTest.waitFor("the sign-in", login::isFinishing);
        AppTest.next(login, MainActivity.class);
        assertEquals("dora@example.com", UserActivity.usermsg.get(0).getEmail());
    }

    @Test
    public void anExistingAccountIsLinkedWithItsPassword() throws Exception {
        LoginActivity login = AppTest.next(AppTest.launch(), LoginActivity.class);
        login.findViewById(R.id.facebook_button).performClick();
        // The button starts the SDK's FacebookActivity, which is not run. The token is injected
        // afterwards instead.
        assertEquals(FacebookActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        afterFacebookSignIn(login, "fb-token-ben");

        AppTest.waitFor("the password question", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.input_password) != null);
        // The wait succeeds only on a dialog that has the password field, so other dialogs shown
        // in between are ignored.
        Dialog question = ShadowDialog.getLatestDialog();
        ((EditText) question.findViewById(R.id.input_password)).setText("ben12345");
        question.findViewById(R.id.confirm).performClick();

        AppTest.waitFor("the sign-in", login::isFinishing);
        AppTest.next(login, MainActivity.class);
        // The correct password links the existing account by storing the Facebook id on it.
        assertEquals("fb-1002", backend.store.account("email", "ben@example.com").get("facebook_id").getAsString());
        assertEquals("ben@example.com", UserActivity.usermsg.get(0).getEmail());
    }
}
