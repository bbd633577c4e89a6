/*
 * Tests signing in from the sign-in screen that AppTest.launch leads to. Each test fills the
 * e-mail and password fields, taps the button, and checks AppApplication's static login state, the
 * UserActivity.usermsg list, the alert text and the sessions the Backend records. Replies arrive
 * asynchronously, so the tests wait with AppTest.waitFor instead of asserting at once.
 */
package com.o2o.hkday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.EditText;

import backend.Backend;

import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.Url;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Signing in from the sign-in screen that the first start opens. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * The Backend returned by freshBackend, used to read its sessions and stored data.
     */
    private Backend backend;
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        backend = AppTest.freshBackend();
        login = AppTest.next(AppTest.launch(), LoginActivity.class);
    }

    /**
     * Sets both fields and taps sign-in. Any check for empty input happens inside the tap.
     */
    private void signIn(String email, String password) {
        ((EditText) login.findViewById(R.id.username_edit)).setText(email);
        ((EditText) login.findViewById(R.id.password_edit)).setText(password);
        login.findViewById(R.id.signin_button).performClick();
    }

    @Test
    public void rightPasswordLoadsTheAccountGoesHomeAndTheNextStartSignsInByItself() {
        signIn("amy@example.com", "amy12345");

        AppTest.waitFor("the sign-in to finish", login::isFinishing);
        AppTest.next(login, MainActivity.class);
        assertTrue(AppApplication.isHasLogin());
        assertEquals("1", AppApplication.getId());
        assertEquals("Amy", UserActivity.usermsg.get(0).getFirstname());

        // Clears the in-memory login state, so the second launch has to sign in again from what
        // was stored, not from leftover static values.
        AppApplication.setHasLogin(false);
        UserActivity.usermsg.clear();
        WelcomeActivity again = AppTest.launch();
        MainActivity home = AppTest.next(again, MainActivity.class);
        assertEquals("true", home.getIntent().getStringExtra("isLanding"));
        assertTrue(AppApplication.isHasLogin());
        assertEquals("amy@example.com", UserActivity.usermsg.get(0).getEmail());
        // Some backend session must belong to customer "1" and carry the session id the app now
        // holds.
        assertTrue(backend.sessions().stream().anyMatch(s -> "1".equals(s.customerId) && s.id.equals(AppApplication.getSESSIONID())));
    }

    @Test
    public void wrongPasswordShowsTheRefusalAndStays() {
        signIn("amy@example.com", "wrong");

        AppTest.waitFor("the refusal", () -> AppTest.alertMessage() != null && AppTest.alertMessage().contains("No match"));
        assertFalse(login.isFinishing());
        assertFalse(AppApplication.isHasLogin());
        // A refused password must leave no session tied to any customer.
        assertTrue(backend.sessions().stream().noneMatch(s -> s.customerId != null));
    }

    @Test
    public void anEmptyFieldIsRefusedBeforeAnythingIsSent() {
        // A password made of one space counts as empty and is refused locally with the
        // checkpassword message.
        signIn("amy@example.com", " ");

        assertEquals(login.getString(R.string.checkpassword), AppTest.alertMessage());
        signIn("", "amy12345");
        assertEquals(login.getString(R.string.checkusername), AppTest.alertMessage());
        assertFalse(login.isFinishing());
        assertFalse(AppApplication.isHasLogin());
    }

    @Test
    public void anAccountNotYetActiveCanAskForTheMailAgain() {
        signIn("carl@example.com", "carl12345");

        AppTest.waitFor("the resend choice", () -> AppTest.alertMessage() != null && AppTest.alertMessage().contains("activated"));
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(login.getString(R.string.resendemail), choice.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The negative button is the resend choice, so tapping it asks the backend to send the
        // activation mail again.
        choice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        AppTest.waitFor("the resend", () -> login.getString(R.string.hasresend).equals(AppTest.alertMessage()));
        assertEquals("carl@example.com", backend.store.resentActivations.get(0));
        assertFalse(AppApplication.isHasLogin());
        // After the refusal the sign-in button must still be clickable, so the user can try again.
        assertTrue(login.findViewById(R.id.signin_button).isClickable());
    }

    @Test
    public void forgotPasswordOpensTheResetPage() {
        login.findViewById(R.id.forgetpassword).performClick();

        BlogWebActivity page = AppTest.next(login, BlogWebActivity.class);
        // The reset page is opened in BlogWebActivity's web view at Url.getResetPwd().
        assertEquals(Url.getResetPwd(), shadowOf((WebView) page.findViewById(R.id.tip_webView)).getLastLoadedUrl());
    }
}
