/*
 * Walks from the sign-in screen's register link to the terms web page, whose back button leads on
 * to the registration form, then fills the form and checks what the backend stores. setUp leaves a
 * fresh backend and an open RegisterActivity for each test. fillIn types matching email and
 * password pairs, picks female and the third age group, and presses register. One test registers a
 * new address and expects a signed-in session. The other reuses an address the backend already
 * holds and expects a refusal with the account count unchanged.
 */
package com.o2o.hkday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;

import backend.Backend;

import com.google.gson.JsonObject;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.Url;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Registration from the sign-in screen: the terms, then the form. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    private Backend backend;
    private RegisterActivity register;

    @Before
    public void setUp() throws Exception {
        backend = AppTest.freshBackend();
        LoginActivity login = AppTest.next(AppTest.launch(), LoginActivity.class);
        login.findViewById(R.id.register_link).performClick();
        WebActivity terms = AppTest.next(login, WebActivity.class);
        // The terms screen must have loaded the pre-login URL before its back button is used.
        assertEquals(Url.getBeforeLoginUrl(), shadowOf((WebView) terms.findViewById(R.id.webView1)).getLastLoadedUrl());
        terms.findViewById(R.id.back).performClick();
        register = AppTest.next(terms, RegisterActivity.class);
    }

    private void fillIn(String email) {
        Spinner ages = register.findViewById(R.id.spinner_age_group);
        // Waits until the age spinner holds its six entries, since the selection below needs them
        // in place.
        AppTest.waitFor("the age groups", () -> ages.getAdapter() != null && ages.getAdapter().getCount() == 6);
        ((EditText) register.findViewById(R.id.email)).setText(email);
        ((EditText) register.findViewById(R.id.email_confirm)).setText(email);
        ((EditText) register.findViewById(R.id.password_edit)).setText("dora1234");
        ((EditText) register.findViewById(R.id.password_edit2)).setText("dora1234");
        register.findViewById(R.id.btn_gender_female).performClick();
        // Position 2 is stored as age_group_id "2", as the first test checks.
        ages.setSelection(2);
        // The condition is true at once, so this wait serves only to give queued work a turn
        // before the register button is pressed.
        AppTest.waitFor("the age group choice", () -> true);
        register.findViewById(R.id.register_button).performClick();
    }

    @Test
    public void aNewAccountIsStoredAndTheAppGoesOnSignedIn() {
        fillIn("dora@example.com");

        // The welcome alert marks the end of registration. The stored account then carries gender
        // F and age group 2, and its customer_id becomes the app's signed-in id.
        AppTest.waitFor("the welcome", () -> register.getString(R.string.register_login).equals(AppTest.alertMessage()));
        JsonObject account = backend.store.account("email", "dora@example.com");
        assertNotNull(account);
        assertEquals("F", account.get("gender").getAsString());
        assertEquals("2", account.get("age_group_id").getAsString());
        assertTrue(AppApplication.isHasLogin());
        assertEquals(account.get("customer_id").getAsString(), AppApplication.getId());

        // Accepting the welcome leads on to MainActivity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTest.next(register, MainActivity.class);
    }

    @Test
    public void aRegisteredEmailIsRefused() {
        fillIn("amy@example.com");

        AppTest.waitFor("the refusal", () -> register.getString(R.string.registerfailed).equals(AppTest.alertMessage()));
        assertEquals("Amy", backend.store.account("email", "amy@example.com").get("firstname").getAsString());
        assertNull(backend.store.account("email", "dora@example.com"));
        assertEquals(3, backend.store.accounts().size());
    }
}
