/*
 * Signs in through the login screen against the in-memory backend, puts two lines in the shared
 * cart, then presses the account screen's button4 and checks what the app and the backend hold
 * once that screen has finished.
 */
package com.o2o.hkday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import backend.Backend;

import com.o2o.hkday.constant.AppApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Signing out from the account screen. */
@RunWith(RobolectricTestRunner.class)
public class UserActivityTest {

    @Test
    public void signOutEndsTheSessionForgetsTheSignInAndDropsTradeItems() throws Exception {
        // The backend is kept so that the last checks can read the sessions it holds.
        Backend backend = AppTest.freshBackend();
        LoginActivity login = AppTest.next(AppTest.launch(), LoginActivity.class);
        ((EditText) login.findViewById(R.id.username_edit)).setText("ben@example.com");
        ((EditText) login.findViewById(R.id.password_edit)).setText("ben12345");
        login.findViewById(R.id.signin_button).performClick();
        // Cart lines are added only once the sign-in screen has finished, so they exist while the
        // account is signed in.
        AppTest.waitFor("the sign-in", login::isFinishing);
        // Two lines for different products, so the final checks can show that one is dropped and
        // the one for product 101 is kept.
        AppApplication.cart_list.add(AppTest.cartLine("101", "11"));
        AppApplication.cart_list.add(AppTest.cartLine("301", "13"));

        // The account screen is built straight from an Intent with moreflag 0, not reached through
        // the home screen.
        UserActivity account = Robolectric.buildActivity(UserActivity.class,
                new Intent(login, UserActivity.class).putExtra("moreflag", 0)).setup().get();
        account.findViewById(R.id.button4).performClick();

        AppTest.waitFor("the sign-out", account::isFinishing);
        // After signing out, the next screen started must be home.
        AppTest.next(account, MainActivity.class);
        assertFalse(AppApplication.isHasLogin());
        assertTrue(UserActivity.usermsg.isEmpty());
        // The user name saved in the config preferences must be gone as well.
        assertFalse(account.getSharedPreferences("config", 0).contains("username"));
        // The backend's app/account/logout route clears customerId on the caller's session, so
        // this holds only if the app really called that route.
        assertTrue(backend.sessions().stream().noneMatch(s -> s.customerId != null));
        // Of the two cart lines only the one for product 101 may stay.
        assertEquals(1, AppApplication.cart_list.size());
        assertEquals("101", AppApplication.cart_list.get(0).get_product_id());
    }
}
