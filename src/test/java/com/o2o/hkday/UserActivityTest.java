package com.o2o.hkday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import backend.Backend;

import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.model.Items;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** Signing out from the account screen. */
@RunWith(RobolectricTestRunner.class)
public class UserActivityTest {

    /** A cart line as the product screen adds it: one unit of a product of a vendor. */
    private static Items cartLine(String productId, String vendorId) {
        Items item = new Items(productId, "p" + productId, "", new ArrayList<>(), "", "", "10", "0", "", "", "", "",
                "product", "1", new String[3], "10", "", new ArrayList<>(), "", "", vendorId, new ArrayList<>(),
                new ArrayList<>(), new ArrayList<>(), "", new ArrayList<>(), false, "", "", "", "10", "10", "0", "1",
                false, "", "", "", "");
        item.set_vendor_id(vendorId);
        return item;
    }

    @Test
    public void signOutEndsTheSessionForgetsTheSignInAndDropsTradeItems() throws Exception {
        Backend backend = AppTest.freshBackend();
        LoginActivity login = AppTest.next(AppTest.launch(), LoginActivity.class);
        ((EditText) login.findViewById(R.id.username_edit)).setText("ben@example.com");
        ((EditText) login.findViewById(R.id.password_edit)).setText("ben12345");
        login.findViewById(R.id.signin_button).performClick();
        AppTest.waitFor("the sign-in", login::isFinishing);
        AppApplication.cart_list.add(cartLine("101", "11"));
        AppApplication.cart_list.add(cartLine("301", "13"));

        UserActivity account = Robolectric.buildActivity(UserActivity.class,
                new Intent(login, UserActivity.class).putExtra("moreflag", 0)).setup().get();
        account.findViewById(R.id.button4).performClick();

        AppTest.waitFor("the sign-out", account::isFinishing);
        AppTest.next(account, MainActivity.class);
        assertFalse(AppApplication.isHasLogin());
        assertTrue(UserActivity.usermsg.isEmpty());
        assertFalse(account.getSharedPreferences("config", 0).contains("username"));
        assertTrue(backend.sessions().stream().noneMatch(s -> s.customerId != null));
        assertEquals(1, AppApplication.cart_list.size());
        assertEquals("101", AppApplication.cart_list.get(0).get_product_id());
    }
}
