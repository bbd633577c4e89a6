/*
 * Exercises the health diary for an account that already has one entry, "Blood test", on a day
 * other than today. UserSchedule1 lists a day's entries, and TownHealthSupport.add adds
 * vaccinations and returns the diary screen to use next. HealthDiaryList groups all entries by
 * date, and HealthDiaryVacEdit moves or deletes a vaccination. Each step is checked in three
 * places: the screen, the account's "diary" array in the backend (entries) and the JSON cached in
 * the "diary" shared preferences (saved). The second test tries to add a vaccination with an empty
 * start date.
 */
package com.o2o.hkday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CalendarView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import backend.Backend;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.o2o.hkday.townhealth.HealthDiaryAdd;
import com.o2o.hkday.townhealth.HealthDiaryList;
import com.o2o.hkday.townhealth.HealthDiaryVacEdit;
import com.o2o.hkday.townhealth.UserSchedule1;
import com.o2o.hkday.townhealth.UserSchedule2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The health diary: the account's entries by day, adding a vaccination, editing and deleting it, the whole list. */
@RunWith(RobolectricTestRunner.class)
public class HealthDiaryTest {

    private Backend backend;

    /**
     * Titles come from each item's String.valueOf, so this depends on how the diary items print.
     */
    private static List<String> day(UserSchedule1 diary) {
        List<String> titles = new ArrayList<>();
        ListView day = diary.findViewById(R.id.diary_list);
        for (int i = 0; i < day.getAdapter().getCount(); i++) {
            titles.add(String.valueOf(day.getAdapter().getItem(i)));
        }
        return titles;
    }

    /**
     * Group and child are turned into the list's flat row before clicking. The view is null, and
     * the child index is passed as the id.
     */
    private static void tap(ExpandableListView list, int group, int child) {
        int row = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        list.performItemClick(null, row, child);
    }

    private JsonArray entries() {
        return backend.store.account("email", "amy@example.com").getAsJsonArray("diary");
    }

    /**
     * Mode 0 is MODE_PRIVATE. An empty string comes back when nothing has been cached yet.
     */
    private static String saved(android.content.Context context) {
        return context.getSharedPreferences("diary", 0).getString("diary_list", "");
    }

    @Test
    public void addTwoVaccinationsMoveOneDeleteTheOtherAndReadTheWholeList() throws Exception {
        backend = AppTest.freshBackend();
        // Formatted as yyyy-MM-dd so it can be compared with the list's group headers.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        MainActivity home = TownHealthSupport.home("amy@example.com", "amy12345");
        UserSchedule1 diary = TownHealthSupport.loaded(Robolectric.buildActivity(UserSchedule1.class, new Intent(home, UserSchedule1.class)).setup().get());
        // Today starts empty because the account's only entry is on another day.
        assertEquals(List.of(), day(diary));

        // Each add hands back the refreshed diary screen, which replaces the old reference.
        diary = TownHealthSupport.add(diary, 1, "Pneumovax 23");
        diary = TownHealthSupport.add(diary, 0, "Vaxigrip");
        assertEquals(List.of("Pneumococcal", "Seasonal influenza"), day(diary));
        assertEquals(2, ((CompactCalendarView) diary.findViewById(R.id.diary_calendar)).getEvents(new Date()).size());
        // 1 existing entry + 2 added = 3 in the backend.
        assertEquals(3, entries().size());
        assertTrue(saved(diary).contains("Seasonal influenza"));

        diary.findViewById(R.id.diary_all).performClick();
        HealthDiaryList list = TownHealthSupport.open(HealthDiaryList.class);
        ExpandableListView groups = list.findViewById(R.id.ExpandableListView);
        assertEquals(2, groups.getExpandableListAdapter().getGroupCount());
        // The group order is not assumed. Today's group is found by comparing its header, and the
        // other group (1 - todays) holds the blood test.
        int todays = groups.getExpandableListAdapter().getGroup(0).equals(today) ? 0 : 1;
        assertEquals(2, groups.getExpandableListAdapter().getChildrenCount(todays));
        tap(groups, 1 - todays, 0);
        UserSchedule2 note = TownHealthSupport.open(UserSchedule2.class);
        assertEquals("Blood test", ((TextView) note.findViewById(R.id.diarytitle)).getText().toString());
        assertEquals("Fast from midnight", ((TextView) note.findViewById(R.id.diarycontent)).getText().toString());
        assertEquals("08:30 a.m - 09:00 a.m", ((TextView) note.findViewById(R.id.starttime)).getText().toString());

        // Child 0 of today's group is the Pneumovax 23 vaccination.
        tap(groups, todays, 0);
        HealthDiaryVacEdit edit = TownHealthSupport.open(HealthDiaryVacEdit.class);
        assertEquals("Pneumovax 23", ((TextView) edit.findViewById(R.id.brand)).getText().toString());
        edit.findViewById(R.id.edit).performClick();
        CalendarView calendar = edit.findViewById(R.id.calendarView1);
        // A day cannot be tapped on CalendarView here, so its listener is taken from the private
        // delegate by reflection. The month is zero-based, so (2027, 0, 12) means 2027-01-12.
        CalendarView.OnDateChangeListener pick = ReflectionHelpers.getField(ReflectionHelpers.getField(calendar, "mDelegate"), "mOnDateChangeListener");
        pick.onSelectedDayChange(calendar, 2027, 0, 12);
        // The new date is only kept after both confirm and submit are pressed.
        edit.findViewById(R.id.confirm).performClick();
        edit.findViewById(R.id.submit).performClick();
        AppTest.waitFor("the new date", edit::isFinishing);
        diary = TownHealthSupport.loaded(TownHealthSupport.open(UserSchedule1.class));
        // The diary reopened after the edit lists only the moved entry, while a fresh one built
        // below shows today with only Seasonal influenza.
        assertEquals(List.of("Pneumococcal"), day(diary));
        // The moved vaccination is the second entry in the backend's array.
        assertEquals("2027-01-12", entries().get(1).getAsJsonObject().get("date_start").getAsString());
        assertTrue(saved(diary).contains("2027-01-12"));

        // A new diary screen built from home's intent shows today's entries.
        diary = TownHealthSupport.loaded(Robolectric.buildActivity(UserSchedule1.class, new Intent(home, UserSchedule1.class)).setup().get());
        assertEquals(List.of("Seasonal influenza"), day(diary));
        TownHealthSupport.tapRow((ListView) diary.findViewById(R.id.diary_list), 0);
        edit = TownHealthSupport.open(HealthDiaryVacEdit.class);
        // Deleting needs no further confirmation and closes the edit screen.
        edit.findViewById(R.id.delete).performClick();
        AppTest.waitFor("the deletion", edit::isFinishing);
        diary = TownHealthSupport.loaded(TownHealthSupport.open(UserSchedule1.class));
        assertEquals(List.of(), day(diary));
        List<String> left = new ArrayList<>();
        for (JsonElement e : entries()) {
            left.add(e.getAsJsonObject().get("title").getAsString());
        }
        // The backend keeps the other two entries in their original order.
        assertEquals(List.of("Blood test", "Pneumococcal"), left);
        assertFalse(saved(diary).contains("Seasonal influenza"));
    }

    @Test
    public void aVaccinationWithoutADateIsRefusedAndTheScreenStays() throws Exception {
        backend = AppTest.freshBackend();
        MainActivity home = TownHealthSupport.home("amy@example.com", "amy12345");
        HealthDiaryAdd add = Robolectric.buildActivity(HealthDiaryAdd.class,
                new Intent(home, HealthDiaryAdd.class).putExtra("startdate", "")).setup().get();
        Spinner vaccines = add.findViewById(R.id.spinner);
        // The wait lasts until the brand field shows the spinner's first vaccine.
        AppTest.waitFor("the vaccine", () -> "Vaxigrip".equals(((TextView) add.findViewById(R.id.brand)).getText().toString()));
        // The toast record is reset so that the toast read below can only come from this click.
        ShadowToast.reset();
        add.findViewById(R.id.done).performClick();

        AppTest.waitFor("the refusal", () -> ShadowToast.getLatestToast() != null);
        // The refusal reuses the network-failure text.
        assertEquals(add.getString(R.string.networkfailed), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        // Nothing was added, the screen stays open and the spinner still offers its two vaccines.
        assertEquals(1, entries().size());
        assertEquals(2, vaccines.getAdapter().getCount());
    }
}
