/*
 * Opens SettingActivity as a signed-out user from the landing page's side menu, then tests its
 * controls against a fresh backend. The first test checks the about text, the update check before
 * and after the backend holds a newer Android version, and the privacy page link. The second keeps
 * the claim and notification switches across a new SettingActivity and clears a 2 KB cached file
 * through a confirmation dialog. The third has feedback first send the user to sign in for a
 * result, then refuse an empty message and store a written one with the customer id.
 */
package com.o2o.hkday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import backend.Backend;

import com.google.gson.JsonParser;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.menufragment.MenuListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The settings screen, opened from the side menu after Skip. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppTest.RealTabHost.class, AppTest.RealTabSpec.class})
public class SettingTest {

    private Backend backend;

    /** The settings screen as the side menu of the start's landing page opens it (signed out, so its row is the sixth). */
    private SettingActivity settings() throws Exception {
        backend = AppTest.freshBackend();
        LoginActivity login = AppTest.next(AppTest.launch(), LoginActivity.class);
        login.findViewById(R.id.skip).performClick();
        MainActivity landing = AppTest.next(login, MainActivity.class);
        // The side menu is a MenuListFragment in the menu frame; its list is used directly rather
        // than by opening the drawer.
        ListView rows = ((MenuListFragment) landing.getSupportFragmentManager().findFragmentById(R.id.menu_frame)).getListView();
        // Row 5 is built through the adapter and clicked as a tap on that row.
        rows.performItemClick(rows.getAdapter().getView(5, null, rows), 5, 5);
        return AppTest.next(landing, SettingActivity.class);
    }

    private static void waitForAlert(String message) {
        AppTest.waitFor("the dialog \"" + message + "\"", () -> message.equals(AppTest.alertMessage()));
    }

    @Test
    public void aboutUpdateCheckAndPolicyPage() throws Exception {
        SettingActivity settings = settings();

        settings.findViewById(R.id.about).performClick();
        // About shows its alert at once, so no wait is needed here.
        assertEquals(settings.getString(R.string.aboutthing), AppTest.alertMessage());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        settings.findViewById(R.id.update).performClick();
        // With nothing stored under version, the update check answers noneedupdate.
        waitForAlert(settings.getString(R.string.noneedupdate));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // Storing Android version 1.0.1 with a download link and a note makes the next check offer
        // the update.
        backend.store.put("version", JsonParser.parseString("{\"android\":{\"version\":\"1.0.1\",\"download\":\"https://www.shop.example/app\",\"note\":\"Fixes\"}}"));
        settings.findViewById(R.id.update).performClick();
        waitForAlert(settings.getString(R.string.updateornot));
        // This alert is held in AppApplication.dialog, which the test dismisses directly.
        AppApplication.dialog.dismiss();

        settings.findViewById(R.id.policy).performClick();
        Intent policy = shadowOf(settings).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), policy.getComponent().getClassName());
        // Policy opens WebActivity with the English privacy URL in the weburl extra.
        assertEquals(Url.getPrivacy_engUrl(), policy.getStringExtra("weburl"));
    }

    @Test
    public void claimAndNotificationChoicesStayAcrossStartsAndClearCacheEmptiesTheCache() throws Exception {
        SettingActivity settings = settings();
        // A 2048-byte file in the app's external cache directory, for the clear-cache button to
        // measure.
        File cached = new File(Environment.getExternalStorageDirectory(), "Android/data/" + settings.getPackageName() + "/cache/banner.png");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[2048]);

        ((CheckBox) settings.findViewById(R.id.claim)).setChecked(true);
        ((ToggleButton) settings.findViewById(R.id.notification)).setChecked(true);
        // A fresh SettingActivity must read back both switches, so their state has to outlive the
        // first instance.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(((CheckBox) again.findViewById(R.id.claim)).isChecked());
        assertTrue(((ToggleButton) again.findViewById(R.id.notification)).isChecked());
        Button clear = again.findViewById(R.id.clearcache);
        // 2048 bytes / 1024 = 2.00 KB, appended in brackets to the button label.
        assertEquals(again.getString(R.string.clearcache) + " (2.00KB)", clear.getText().toString());

        clear.performClick();
        ((AlertDialog) AppApplication.dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Once the cache is cleared, the label loses its size suffix and the file is gone.
        AppTest.waitFor("the cache to be cleared", () -> again.getString(R.string.clearcache).equals(clear.getText().toString()));
        assertFalse(cached.exists());
    }

    @Test
    public void feedbackAsksForSignInFirstThenReachesTheBackendButAnEmptyOneDoesNot() throws Exception {
        SettingActivity settings = settings();

        settings.findViewById(R.id.feedback).performClick();
        // While signed out, feedback starts LoginActivity for a result instead of showing its
        // dialog.
        Intent signIn = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), signIn.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, signIn).setup().get();
        ((EditText) login.findViewById(R.id.username_edit)).setText("amy@example.com");
        ((EditText) login.findViewById(R.id.password_edit)).setText("amy12345");
        login.findViewById(R.id.signin_button).performClick();
        AppTest.waitFor("the sign-in", login::isFinishing);
        // Only the result code is handed back; the result intent is passed as null.
        shadowOf(settings).receiveResult(signIn, shadowOf(login).getResultCode(), null);

        send(settings, "");
        // An empty message gets a fail toast and nothing is stored under feedback, so feedback is
        // reopened for the second message.
        AppTest.waitFor("the refusal", () -> "fail".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(backend.store.get("feedback"));
        settings.findViewById(R.id.feedback).performClick();
        send(settings, "Please add more tea shops.");
        AppTest.waitFor("the feedback to be sent", () -> "done".equals(ShadowToast.getTextOfLatestToast()));
        // The backend keeps one entry holding customer id 1 and the text.
        assertEquals(JsonParser.parseString("[{\"customer_id\":\"1\",\"content\":\"Please add more tea shops.\"}]"), backend.store.get("feedback"));
    }

    /** Writes the feedback into the dialog on screen and sends it. */
    private static void send(SettingActivity settings, String text) {
        // Idles the main looper so the dialog raised by the click is shown before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Confirms by its title that the latest alert is the feedback dialog before writing into
        // it.
        assertEquals(settings.getString(R.string.feedback), shadowOf(dialog).getTitle().toString());
        ((EditText) dialog.findViewById(R.id.feedback)).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }
}
