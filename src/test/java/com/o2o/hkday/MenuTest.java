/*
 * Tests the home screen's sliding side menu. homeWithMenu walks from sign-in through the landing
 * screen to the products tab and opens the menu. choose taps a row and returns the intent that row
 * started. The signed-in menu and the signed-out menu have different rows, so the same row numbers
 * lead to different screens. The language row opens a dialog instead of a screen, and its check of
 * the cart, the stored language, the restart and the language the backend later sees are all
 * tested.
 */
package com.o2o.hkday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import backend.Backend;

import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.menufragment.MenuListFragment;
import com.o2o.hkday.message.MessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The side menu of the home screen: each entry's screen, and the language switch. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppTest.RealTabHost.class, AppTest.RealTabSpec.class})
public class MenuTest {

    /** The products tab of the home screen that the start leads to, with its side menu slid open. */
    private static MainActivity homeWithMenu(LoginActivity login) {
        // The first MainActivity is the landing screen. Tapping its "right" view opens a second
        // MainActivity, which holds the products tab.
        MainActivity landing = AppTest.next(login, MainActivity.class);
        landing.findViewById(R.id.right).performClick();
        MainActivity home = AppTest.next(landing, MainActivity.class);
        home.findViewById(R.id.more).performClick();
        assertTrue(home.getSlidingMenu().isMenuShowing());
        return home;
    }

    /** Taps the menu's row and returns the screen that it started. */
    private static Intent choose(MainActivity home, int row) {
        ListView rows = ((MenuListFragment) home.getSupportFragmentManager().findFragmentById(R.id.menu_frame)).getListView();
        // performItemClick needs a row view, so one is built from the adapter for that position.
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, rows.getAdapter().getItemId(row));
        // Runs the main looper's queued work, so anything the click posted has happened before the
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Some rows start their screen from the application context rather than from the activity,
        // so both queues are checked. The result is null when neither started anything.
        return intent != null ? intent : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static int rows(MainActivity home) {
        return ((MenuListFragment) home.getSupportFragmentManager().findFragmentById(R.id.menu_frame)).getListView().getAdapter().getCount();
    }

    @Test
    public void signedInEachEntryOpensItsScreen() throws Exception {
        AppTest.freshBackend();
        MainActivity home = homeWithMenu(AppTest.signIn("ben@example.com", "ben12345"));

        // The signed-in menu has 10 rows. Row 0 returns to the landing screen.
        assertEquals(10, rows(home));
        Intent main = choose(home, 0);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("true", main.getStringExtra("isLanding"));
        // Pairs of row and expected moreflag: rows 1 and 2 open the account screen with 0, and row
        // 3 opens it with 2. The default of -1 makes a missing extra fail.
        int[][] accountRows = {{1, 0}, {2, 0}, {3, 2}};
        for (int[] row : accountRows) {
            Intent account = choose(home, row[0]);
            assertEquals(UserActivity.class.getName(), account.getComponent().getClassName());
            assertEquals(row[1], account.getIntExtra("moreflag", -1));
        }
        assertEquals(MessageActivity.class.getName(), choose(home, 4).getComponent().getClassName());
        assertEquals(SettingActivity.class.getName(), choose(home, 8).getComponent().getClassName());
        Intent qa = choose(home, 9);
        assertEquals(WebActivity.class.getName(), qa.getComponent().getClassName());
        assertEquals(Url.getQA_engUrl(), qa.getStringExtra("weburl"));
    }

    @Test
    public void signedOutTheMenuOffersSignInAndSwitchesLanguageOnlyWithAnEmptyCart() throws Exception {
        Backend backend = AppTest.freshBackend();
        LoginActivity login = AppTest.next(AppTest.launch(), LoginActivity.class);
        // Skipping sign-in reaches the home screen signed out.
        login.findViewById(R.id.skip).performClick();
        MainActivity home = homeWithMenu(login);

        // The signed-out menu has 7 rows. Row 1 is sign-in and row 2 is the language switch.
        assertEquals(7, rows(home));
        assertEquals(LoginActivity.class.getName(), choose(home, 1).getComponent().getClassName());

        // While the cart holds a line, the language row starts nothing, shows a refusal, and
        // stores no language.
        AppApplication.cart_list.add(AppTest.cartLine("101", "11"));
        assertNull(choose(home, 2));
        assertEquals(home.getString(R.string.pleaseswitchlanguagewhencartempty), AppTest.alertMessage());
        // The refusal is closed before the next tap, so it does not stay open into the next step.
        AppApplication.dialog.dismiss();
        assertFalse(home.getSharedPreferences("config", 0).contains("language"));

        AppApplication.cart_list.clear();
        assertNull(choose(home, 2));
        assertEquals(home.getString(R.string.changelanguage), AppTest.alertMessage());
        ((AlertDialog) AppApplication.dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals("TRADITIONAL_CHINESE", home.getSharedPreferences("config", 0).getString("language", null));

        // Running the restart shows that the stored language reaches the backend as "zh_HK" in a
        // session.
        WelcomeActivity next = Robolectric.buildActivity(WelcomeActivity.class, restart).setup().get();
        AppTest.waitFor("the next start", next::isFinishing);
        assertTrue(backend.sessions().stream().anyMatch(s -> "zh_HK".equals(s.language)));
    }
}
