/*
 * Exercises the clinic reservation screen against a fresh backend. An account without a legal name
 * signs in, answers the name and phone prompts the screen raises, fills the specialist, clinic,
 * doctor and purpose spinners, picks a time slot through CalendarActivity, then submits. The
 * helpers build on each other: open prepares the screen, form and choose set spinners, slot runs
 * the calendar round trip, and submit confirms and returns the toast. bookings and reserved read
 * the on-screen list and the stored reservations. The first test books twice and cancels one; the
 * second checks that a missing slot blocks submission and that a second booking for the same
 * specialist is refused.
 */
package com.o2o.hkday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SpinnerAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import backend.Backend;

import com.google.gson.JsonArray;
import com.o2o.hkday.model.UserReservedlist;
import com.o2o.hkday.townhealth.ReservationBooking;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Clinic reservations: the user's bookings, a new booking step by step, and cancelling one. */
@RunWith(RobolectricTestRunner.class)
public class ReservationBookingTest {

    private Backend backend;
    /**
     * Both fields are assigned in open, so each test must call it before any other helper.
     */
    private ReservationBooking booking;

    /** Signs in (the account has no legal name yet) and opens the booking screen as the town-health street's button does. */
    private void open() throws Exception {
        // the framework's own selection: Robolectric's Spinner shadow would also tell the listener at once, a second time
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        backend = AppTest.freshBackend();
        // the slot picker opens on today, which it reads off the Android clock: Robolectric's starts in 1970
        android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // The phone prompt is later expected to come prefilled with 91234567 for this account.
        MainActivity home = TownHealthSupport.home("amy@example.com", "amy12345");
        // The booking screen is built directly from an intent aimed at ReservationBooking, rather
        // than by tapping through the street's screens.
        booking = Robolectric.buildActivity(ReservationBooking.class, new Intent(home, ReservationBooking.class)).setup().get();

        // the form's lists load as the prompt opens; a person types the name after they have come
        AppTest.waitFor("the legal name prompt and the clinics", () -> prompt() != null
                && ((Spinner) booking.findViewById(R.id.clinic)).getSelectedItem() != null);
        ((EditText) prompt().findViewById(R.id.input_code)).setText("Chan Siu Ming");
        // Confirming the name raises a second prompt with the same input field, told apart by its
        // content text.
        prompt().findViewById(R.id.confirm).performClick();
        AppTest.waitFor("the phone prompt", () -> prompt() != null
                && ((TextView) prompt().findViewById(R.id.content)).getText().toString().equals(booking.getString(R.string.enter_reserve_phone)));
        assertEquals("91234567", ((EditText) prompt().findViewById(R.id.input_code)).getText().toString());
        ((EditText) prompt().findViewById(R.id.input_code)).setText("98765432");
        prompt().findViewById(R.id.confirm).performClick();
        // The phone is shown with text before it, so only the end of the label is matched.
        AppTest.waitFor("the phone", () -> ((TextView) booking.findViewById(R.id.user_phone)).getText().toString().endsWith("98765432"));
        assertNull("no booking confirmation before a time is chosen", alert());
        // Both answers must reach the backend account as legal_name and telephone before any
        // booking starts.
        assertEquals("Chan Siu Ming", backend.store.account("email", "amy@example.com").get("legal_name").getAsString());
        assertEquals("98765432", backend.store.account("email", "amy@example.com").get("telephone").getAsString());
    }

    @After
    public void tearDown() {
        // Cleared so the real-selection switch does not carry into other test classes run in the
        // same JVM.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** The alert dialog on screen, leaving out the progress dialogs that the form's requests show. */
    private static AlertDialog alert() {
        AlertDialog alert = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The loop keeps the last match, so the last visible alert in the shown list wins; the
            // result is null when none is showing.
            alert = dialog.isShowing() && dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) ? (AlertDialog) dialog : alert;
        }
        return alert;
    }

    /** The name or phone prompt on screen (progress dialogs come and go over it). */
    private static Dialog prompt() {
        Dialog prompt = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // A dialog counts as the prompt if it is showing and contains input_code; the last
            // such one in the shown list is returned, or null.
            prompt = dialog.isShowing() && dialog.findViewById(R.id.input_code) != null ? dialog : prompt;
        }
        return prompt;
    }

    private void choose(int spinner, int position) {
        Spinner choice = booking.findViewById(spinner);
        // Waits until the adapter exists and has more entries than position, since these lists
        // arrive after the screen opens.
        AppTest.waitFor("the choices", () -> choice.getAdapter() != null && choice.getAdapter().getCount() > position);
        choice.setSelection(position);
        // The selection counts as applied only when the displayed row's text equals the item at
        // that position.
        AppTest.waitFor("the choice", () -> choice.getSelectedView() != null
                && ((TextView) choice.getSelectedView()).getText().equals(choice.getItemAtPosition(position)));
    }

    /** Specialist, clinic, doctor and purpose by position (the first of each is its prompt). */
    private void form(int specialist, int clinic) {
        choose(R.id.specialist, specialist);
        choose(R.id.clinic, clinic);
        // Doctor and purpose always take position 1, the first entry after each prompt.
        choose(R.id.doctor, 1);
        choose(R.id.purpose, 1);
    }

    private String slot(int slot) {
        // Picks from the day the calendar opens on.
        return slot(slot, 0);
    }

    /** Opens the calendar as the time field does and picks a slot of the day it opens on, or of a day of January 2027. */
    private String slot(int slot, int january) {
        // The time field starts CalendarActivity for a result; the test builds that activity from
        // the captured intent.
        booking.findViewById(R.id.totaltime).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(booking).getNextStartedActivityForResult();
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, pick.intent).setup().get();
        ListView slots = calendar.findViewById(R.id.schedule);
        AppTest.waitFor("the free slots", () -> slots.getAdapter() != null);
        if (january > 0) {
            // Keeps the current adapter so the wait below can tell when the new day's slots
            // replace it.
            ListAdapter today = slots.getAdapter();
            CalendarView days = calendar.findViewById(R.id.calendarView1);
            ((CalendarView.OnDateChangeListener) ReflectionHelpers.getField(ReflectionHelpers.getField(days, "mDelegate"),
                    "mOnDateChangeListener")).onSelectedDayChange(days, 2027, 0, january);
            AppTest.waitFor("the day's slots", () -> slots.getAdapter() != today);
        }
        // Each day these tests pick must offer exactly two free slots, so the slot index is 0 or
        // 1.
        assertEquals(2, slots.getAdapter().getCount());
        TownHealthSupport.tapRow(slots, slot);
        // The calendar's result is handed back to the booking screen through the original request.
        shadowOf(booking).receiveResult(pick.intent, shadowOf(calendar).getResultCode(), shadowOf(calendar).getResultIntent());
        // Returns the location and doctor ids from the request intent; for example, form(1, 1)
        // then slot(0) yields "C1/11".
        return pick.intent.getStringExtra("locationid") + "/" + pick.intent.getStringExtra("doctorid");
    }

    /** Submits and confirms; returns the toast that answers. */
    private String submit() {
        // Reset so the wait below sees only the toast this submission produces.
        ShadowToast.reset();
        booking.findViewById(R.id.submit).performClick();
        // Submit raises a confirmation alert whose positive button sends the booking.
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTest.waitFor("the answer", () -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private List<String> bookings() {
        List<String> shown = new ArrayList<>();
        ListView list = booking.findViewById(R.id.listView1);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            UserReservedlist item = (UserReservedlist) list.getAdapter().getItem(i);
            // Each row is flattened to specialist, doctor, start time and status, joined by
            // spaces.
            shown.add(item.getSpecialist_name() + " " + item.getDoctor_name() + " " + item.getTimestart() + " " + item.getStatus());
        }
        return shown;
    }

    private JsonArray reserved() {
        // The account's reserved array as the backend stores it, in booking order.
        return backend.store.account("email", "amy@example.com").getAsJsonArray("reserved");
    }

    private void awaitList(int count) {
        AppTest.waitFor("the bookings", () -> ((ListView) booking.findViewById(R.id.listView1)).getAdapter().getCount() == count);
    }

    @Test
    public void twoBookingsAppearInTheListAndACancelledOneLeavesIt() throws Exception {
        open();
        form(1, 1);
        // The clinic and doctor detail buttons open alerts; for form(1, 1) they show this address
        // and first qualification.
        booking.findViewById(R.id.clinic_detail).performClick();
        AppTest.waitFor("the clinic", () -> alert() != null && alert().findViewById(R.id.address) != null);
        assertEquals("8 Queen's Road, Central", ((TextView) alert().findViewById(R.id.address)).getText().toString());
        booking.findViewById(R.id.doctor_detail).performClick();
        // The clinic alert is dismissed only after the doctor button is pressed. So the wait below
        // has to find the alert holding qualification1, not the clinic one.
        alert().dismiss();
        AppTest.waitFor("the doctor", () -> alert() != null && alert().findViewById(R.id.qualification1) != null);
        assertEquals("MBBS (HK)", ((TextView) alert().findViewById(R.id.qualification1)).getText().toString());
        alert().dismiss();
        assertEquals("C1/11", slot(0));
        // A successful booking replaces the specialist adapter, which is how the test knows the
        // form was reset.
        SpinnerAdapter before = ((Spinner) booking.findViewById(R.id.specialist)).getAdapter();
        assertEquals("success", submit());
        awaitList(1);
        AppTest.waitFor("the form to start over", () -> ((Spinner) booking.findViewById(R.id.specialist)).getAdapter() != before);

        form(2, 1);
        // Specialist 2 on 12 January 2027, second slot: the stored date then reads 2027-01-12 and
        // the list shows 11:00.
        assertEquals("C1/21", slot(1, 12));
        assertEquals("success", submit());
        awaitList(2);
        assertEquals(List.of("General practice Dr. Ho Ka Man 09:00 Booked", "Dentistry Dr. Yip Siu Fong 11:00 Booked"), bookings());

        ListView list = booking.findViewById(R.id.listView1);
        // The click view comes from a freshly built row 0, the general practice booking, and the
        // alert it raises is accepted.
        list.getAdapter().getView(0, null, list).findViewById(R.id.click).performClick();
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitList(1);
        assertEquals(List.of("Dentistry Dr. Yip Siu Fong 11:00 Booked"), bookings());
        // Cancelling keeps the record in the backend with status Cancel; only the on-screen list
        // drops it.
        assertEquals("Cancel", reserved().get(0).getAsJsonObject().get("status").getAsString());
        assertEquals("Booked", reserved().get(1).getAsJsonObject().get("status").getAsString());
        assertEquals("2027-01-12", reserved().get(1).getAsJsonObject().get("date").getAsString());
    }

    @Test
    public void aBookingWithoutASlotIsNotSentAndTheSameSpecialistTwiceIsRefused() throws Exception {
        open();
        form(1, 1);
        // Without a slot, submit shows the selectreservationtime toast and nothing reaches the
        // backend.
        booking.findViewById(R.id.submit).performClick();
        assertEquals(booking.getString(R.string.selectreservationtime), ShadowToast.getTextOfLatestToast());
        assertEquals(0, reserved().size());

        slot(0);
        SpinnerAdapter before = ((Spinner) booking.findViewById(R.id.specialist)).getAdapter();
        assertEquals("success", submit());
        AppTest.waitFor("the form to start over", () -> ((Spinner) booking.findViewById(R.id.specialist)).getAdapter() != before);
        // Same specialist, other clinic: the slot resolves to C2/12, yet the answer is the
        // samespecialist toast and one reservation remains.
        form(1, 2);
        assertEquals("C2/12", slot(0));
        assertEquals(booking.getString(R.string.samespecialist), submit());
        assertEquals(1, reserved().size());
        assertTrue(bookings().get(0).startsWith("General practice Dr. Ho Ka Man"));
    }
}
