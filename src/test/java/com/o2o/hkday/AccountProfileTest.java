/*
 * Checks the account's profile screens end to end against a fresh backend, signing in before each
 * test. Each test opens the form from the account screen, waits for the age groups to load, acts
 * on it, and then compares the stored customer row, read live from the backend, with what the
 * screens and the cached UserActivity.usermsg show. The picture test also fetches the uploaded
 * file back over HTTP. The password tests go through the Editpwd form opened from the profile
 * screen.
 */
package com.o2o.hkday;

import static com.o2o.hkday.AccountOrdersTest.account;
import static com.o2o.hkday.AppTest.signIn;
import static com.o2o.hkday.AccountOrdersTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Spinner;

import backend.Backend;

import com.google.gson.JsonObject;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.uploadpic.UpLoadPicActivity;
import com.o2o.hkday.userfragment.Editpwd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** The account's profile: its form, the terms, the picture and the password. */
@RunWith(RobolectricTestRunner.class)
public class AccountProfileTest {

    private Backend backend;
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        backend = AppTest.freshBackend();
        login = signIn("amy@example.com", "amy12345");
    }

    /**
     * Opened through button5 on the account screen. A spinner count above one means the age groups
     * have arrived beyond the first entry.
     */
    private AccountModifyActivity profile() {
        UserActivity account = account(login, 0);
        account.findViewById(R.id.button5).performClick();
        AccountModifyActivity profile = AppTest.next(account, AccountModifyActivity.class);
        AppTest.waitFor("the register info", () -> ((Spinner) profile.findViewById(R.id.age_group)).getCount() > 1);
        return profile;
    }

    private JsonObject amy() {
        // The stored customer row with id "1", read live, so edits made by the backend are
        // visible.
        return backend.store.account("customer_id", "1");
    }

    @Test
    public void theFormShowsTheAccountAndAnEditIsSavedAndShownNextTime() {
        AccountModifyActivity profile = profile();
        assertEquals("Amy", text(profile, R.id.first));
        assertEquals("1 Tea Street, Central", text(profile, R.id.addr));
        // The stored gender shows as spinner position 2 and the age group as "18 - 30".
        assertEquals(2, ((Spinner) profile.findViewById(R.id.gender)).getSelectedItemPosition());
        assertEquals("18 - 30", ((Spinner) profile.findViewById(R.id.age_group)).getSelectedItem());

        ((EditText) profile.findViewById(R.id.first)).setText("Amelia");
        ((EditText) profile.findViewById(R.id.addr)).setText("2 Tea Street, Central");
        ((Spinner) profile.findViewById(R.id.age_group)).setSelection(3);
        profile.findViewById(R.id.finish).performClick();

        AppTest.waitFor("the save", () -> profile.getString(R.string.updateprofilesuccess).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Amelia", amy().get("firstname").getAsString());
        assertEquals("3", amy().get("age_group_id").getAsString());
        assertEquals("2 Tea Street, Central", amy().getAsJsonArray("address").get(0).getAsJsonObject().get("address").getAsString());
        // A successful save starts a new profile screen, which must show the saved values.
        AccountModifyActivity next = AppTest.next(profile, AccountModifyActivity.class);
        assertEquals("Amelia", text(next, R.id.first));
        assertEquals("2 Tea Street, Central", text(next, R.id.addr));
    }

    @Test
    public void anUnsetGenderLeftOnPleaseSelectStaysUnset() {
        // Both the stored row and the cached user are cleared, so the server and the form agree
        // that no gender is set.
        amy().addProperty("gender", "");
        UserActivity.usermsg.get(0).setGender("");
        AccountModifyActivity profile = profile();
        // Position 0 is the please-select entry; saving from it must store an empty gender, not an
        // index.
        assertEquals(0, ((Spinner) profile.findViewById(R.id.gender)).getSelectedItemPosition());

        profile.findViewById(R.id.finish).performClick();

        AppTest.waitFor("the save", () -> profile.getString(R.string.updateprofilesuccess).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", amy().get("gender").getAsString());
    }

    @Test
    public void theTownHealthTermsAreCancelled() {
        AccountModifyActivity profile = profile();
        assertTrue(profile.findViewById(R.id.townhealthCancel).isShown());

        profile.findViewById(R.id.townhealthCancel).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        AppTest.waitFor("the cancel", () -> !profile.findViewById(R.id.townhealthCancel).isShown());
        // Cancelling the terms sets the agreement to "0" both in the store and in the cached user,
        // and hides the cancel button.
        assertEquals("0", amy().get("townhealth_agreement").getAsString());
        assertEquals("0", UserActivity.usermsg.get(0).getAgreement());
    }

    @Test
    public void aPickedPictureIsUploadedAndBecomesTheAccountsIcon() throws Exception {
        AccountModifyActivity profile = profile();
        profile.findViewById(R.id.usericon).performClick();
        UpLoadPicActivity upload = AppTest.next(profile, UpLoadPicActivity.class);
        // UpLoadPicActivity starts its ACTION_GET_CONTENT pick as soon as it is created, so the
        // pick intent is already waiting.
        Intent pick = shadowOf(upload).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picture = File.createTempFile("icon", ".png");
        // A short byte array is written to a temporary .png file for the pick to return.
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13, 'I', 'H', 'D', 'R'};
        Files.write(picture.toPath(), bytes);

        // Returns the picked file as the pick's result, which makes the activity read, encode and
        // upload it.
        shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        AppTest.waitFor("the upload", upload::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());
        String icon = amy().get("profile_pic").getAsString();
        // Waits for the account reload to replace the cached icon URL with the stored profile_pic
        // path.
        AppTest.waitFor("the account", () -> icon.equals(UserActivity.usermsg.get(0).getUsericonurl()));
        // Fetching the stored path from the main URL must give back exactly the bytes that were
        // picked.
        try (InputStream in = new URL(Url.getMainUrl() + icon).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }

    /**
     * Fills the old password and both new-password fields with the same value, then submits with
     * button2.
     */
    private Editpwd passwordForm(String old, String password) {
        AccountModifyActivity profile = profile();
        profile.findViewById(R.id.changePassword).performClick();
        Editpwd form = AppTest.next(profile, Editpwd.class);
        ((EditText) form.findViewById(R.id.oldpwd)).setText(old);
        ((EditText) form.findViewById(R.id.newpwd1)).setText(password);
        ((EditText) form.findViewById(R.id.newpwd2)).setText(password);
        form.findViewById(R.id.button2).performClick();
        return form;
    }

    @Test
    public void aNewPasswordSignsIn() {
        Editpwd form = passwordForm("amy12345", "harbour88");

        AppTest.waitFor("the change", form::isFinishing);
        assertEquals(form.getString(R.string.changepwdsuccess), ShadowToast.getTextOfLatestToast());
        UserActivity account = account(login, 0);
        // Signs out through button4, then signs in with the new password, which must bind a
        // session to customer "1".
        account.findViewById(R.id.button4).performClick();
        AppTest.waitFor("the sign-out", account::isFinishing);
        signIn("amy@example.com", "harbour88");
        assertTrue(backend.sessions().stream().anyMatch(s -> "1".equals(s.customerId)));
    }

    @Test
    public void aWrongOldPasswordIsRefused() {
        Editpwd form = passwordForm("amy00000", "harbour88");

        // The refusal shows as a toast, the form stays open and the stored password is unchanged.
        AppTest.waitFor("the refusal", () -> form.getString(R.string.changepwdfailed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
        assertEquals("amy12345", amy().get("password").getAsString());
    }
}
