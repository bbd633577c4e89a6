/*
 * Starts the launcher screen while nothing answers at the backend's address, then checks that it
 * shows the network-failure dialog with an exit button and a reconnect button.
 */
package com.o2o.hkday;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher's error path: nothing answers at the backend's address. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityOfflineTest {

    @Test
    public void offersExitOrReconnectWhenTheBackendDoesNotAnswer() throws Exception {
        AppTest.freshBackend();
        // The backend is first made fresh and then stopped, so the launcher's first request fails.
        Backend.stop();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, AppTest.launcherIntent()).setup().get();

        // The dialog appears only after the request has failed, so the test polls for its message
        // instead of checking right after setup.
        AppTest.waitFor("the reconnect dialog", () -> welcome.getString(R.string.networkfailed).equals(AppTest.alertMessage()));

        AlertDialog dialog = (AlertDialog) AppTest.shownDialog();
        // Exit must sit on the negative button and reconnect on the positive one.
        assertEquals(welcome.getString(R.string.exit), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals(welcome.getString(R.string.reconnect), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }
}
