/*
 * Places a cash order through the cart checkout helper, then walks the reward donation dialogs the
 * cart shows afterwards. These are an amount chosen by view tag, a confirmation whose text names
 * that amount, then a grid of charities. donation waits until the backend has recorded a donation
 * and returns the first one. The tests check its status, charity id and amount, and the account's
 * point balance. The second test lowers the balance between choosing and confirming, so the
 * backend has to refuse.
 */
package com.o2o.hkday;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import backend.Backend;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Giving the reward points an order earned to a charity, as the cart offers once the order is taken. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "io.card", qualifiers = "w400dp-h1400dp")
public class RewardDonationTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = AppTest.freshBackend();
        ProductPagerTest.debouncedClicksAgain();
    }

    /** Takes a cash order of $110 (110 points earned, 610 held) and picks an amount in the donation dialog. */
    private CartSimplifyActivity donate(String points) {
        CartSimplifyActivity cart = CartCheckoutTest.checkout("Cash");
        // Amount buttons are found by tag, so the wait lasts until the amounts dialog exists and
        // holds a view tagged with the requested amount.
        AppTest.waitFor("the amounts to give", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView().findViewWithTag(points) != null);
        // Account 1 holds 610 points after the order: the 110 earned on top of 500 held before.
        assertEquals(610, backend.store.points("1"));
        AlertDialog amounts = ShadowAlertDialog.getLatestAlertDialog();
        amounts.getWindow().getDecorView().findViewWithTag(points).performClick();
        // The confirmation is a new dialog, detected when the latest dialog is no longer the
        // amounts dialog.
        AppTest.waitFor("the confirmation", () -> ShadowDialog.getLatestDialog() != amounts);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirmation text must be the formatted prompt with the amount passed as an Integer.
        assertEquals(cart.getString(R.string.prompt_comfirm_reward_donation, Integer.valueOf(points)),
                ((TextView) confirm.findViewById(R.id.content)).getText().toString());
        return cart;
    }

    /** Confirms the amount and picks the first charity of the list. */
    private void toFirstCharity() {
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Clicking textview1 on the confirmation leads on to the charity dialog.
        confirm.findViewById(R.id.textview1).performClick();
        AppTest.waitFor("the charities", () -> ShadowDialog.getLatestDialog() != confirm);
        View charities = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The charity dialog's grid is located by searching its view tree.
        GridView grid = (GridView) find(charities, GridView.class);
        // Item 0 is the charity with vendor id 32, as the first test checks.
        shadowOf(grid).performItemClick(0);
    }

    /** The donation the backend was asked for, once it has answered it. */
    private JsonObject donation() {
        AppTest.waitFor("the donation", () -> backend.store.get("donations") != null);
        return backend.store.get("donations").getAsJsonArray().get(0).getAsJsonObject();
    }

    /**
     * Depth-first, children in index order. Returns the root itself if it matches, otherwise the
     * first match below it, or null when nothing in the tree does.
     */
    private static View find(View root, Class<?> type) {
        if (type.isInstance(root)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void pointsEarnedByAnOrderGoToTheCharityChosen() {
        donate("50");
        toFirstCharity();

        JsonObject donation = donation();
        assertEquals("done", donation.get("status").getAsString());
        assertEquals("32", donation.get("charity_vendor_id").getAsString());
        assertEquals(50, donation.get("point_will_donate").getAsInt());
        // Giving 50 of the 610 points leaves 560.
        assertEquals(560, backend.store.points("1"));
    }

    @Test
    public void moreThanTheAccountHoldsIsRefused() {
        donate("100");
        // Sets the balance to exactly 30 by adding the difference (30 - 610 = -580) as
        // redeem_cash, below the 100 chosen.
        backend.store.addPoints("1", 30 - backend.store.points("1"), "redeem_cash"); // spent meanwhile on another device
        toFirstCharity();

        assertEquals("refused", donation().get("status").getAsString());
        // The refused donation leaves the 30 points untouched.
        assertEquals(30, backend.store.points("1"));
    }
}
