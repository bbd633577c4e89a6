/*
 * Drives the charity street screen end to end against a fresh backend. The test first seeds ten
 * extra NGOs so the grid needs a second page. It then checks paging, filtering by a classification
 * tab and the shop screen a tapped NGO starts. Next it switches to the events view, where swipeTo
 * steps the calendar month by month and names reads the rows, and checks what each event tap
 * starts. The blog list comes last. swipeTo depends on the event list getting a new adapter
 * instance for each loaded month.
 */
package com.o2o.hkday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import backend.Backend;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.google.gson.JsonObject;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.model.NgoEvent;
import com.o2o.hkday.model.NgoVendor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The charity street from home's charity tab: the NGO grid, the event calendar and the blog tab. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TownHealthSupport.RealTabHost.class, TownHealthSupport.RealTabSpec.class})
public class CharityStreetTest {

    // Treats every item that is not an NgoVendor as an NgoEvent, so one helper serves both the NGO
    // grid and the event list. An item of any other type would fail with a ClassCastException.
    private static List<String> names(ListAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            names.add(item instanceof NgoVendor ? ((NgoVendor) item).getName() : ((NgoEvent) item).getTitle());
        }
        return names;
    }

    /** Swipes the event calendar a month at a time, each month's events arriving before the next swipe, up to yyyy-MM. */
    private static ListView swipeTo(CharityStreetActivity street, String month) throws Exception {
        // After the radio switch the events view may not exist yet, so both the list and its
        // adapter must be present before the calendar is read.
        AppTest.waitFor("the calendar", () -> street.findViewById(R.id.event_list) != null
                && ((ListView) street.findViewById(R.id.event_list)).getAdapter() != null);
        CompactCalendarView calendar = street.findViewById(R.id.event_calendar);
        ListView list = street.findViewById(R.id.event_list);
        while (true) {
            // Zero-padded yyyy-MM strings sort in date order, so compareTo picks the direction.
            // For example, shown "2026-11" against target "2027-01" is negative, which gives two
            // right swipes before the strings match and the list is returned.
            String shown = new SimpleDateFormat("yyyy-MM").format(calendar.getFirstDayOfCurrentMonth());
            if (shown.equals(month)) {
                return list;
            }
            // The old adapter is kept so the wait below can see the month's events arrive as a
            // different adapter instance. If a month's load reused the same adapter, that wait
            // would never be met.
            ListAdapter before = list.getAdapter();
            if (shown.compareTo(month) < 0) {
                calendar.scrollRight();
            } else {
                calendar.scrollLeft();
            }
            AppTest.waitFor("the month's events", () -> list.getAdapter() != before);
        }
    }

    @Test
    public void ngosByClassificationPageByPageThenEventsByMonthAndTheBlog() throws Exception {
        Backend backend = AppTest.freshBackend();
        // Each copy is a Gson deepCopy of vendor 50, so changing its id (60 to 69) and name ("Food
        // Bank 0" to "Food Bank 9") leaves the stored original untouched.
        for (int i = 0; i < 10; i++) {
            JsonObject ngo = backend.store.find("vendors", "vendor_id", "50").deepCopy();
            ngo.addProperty("vendor_id", String.valueOf(60 + i));
            ngo.addProperty("name", "Food Bank " + i);
            backend.store.get("vendors").getAsJsonArray().add(ngo);
        }
        MainActivity home = TownHealthSupport.home(null, null);
        // home's charity tab, its first row (CharityTabListViewAdapter)
        Intent intent = new Intent(home, CharityStreetActivity.class).putExtra("streetid", MainActivity.charityStreetId)
                .putExtra("streetname", home.getString(R.string.main_charity_street)).putExtra("flag", 1);
        // The intent carries the same extras that home's charity tab row sends, so the screen
        // starts as it would from there.
        CharityStreetActivity street = Robolectric.buildActivity(CharityStreetActivity.class, intent).setup().get();

        GridView grid = street.findViewById(R.id.horizon_listview_street);
        AppTest.waitFor("the NGOs", () -> grid.getAdapter() != null);
        // The first page holds ten NGOs even though more than ten exist.
        assertEquals(10, grid.getAdapter().getCount());
        // Robolectric performs no real fling, so the test scrolls to the last row and then calls
        // the grid's private scroll listener by reflection with SCROLL_STATE_IDLE. That
        // idle-at-the-end call is what asks for the next page.
        grid.setSelection(9);
        AppTest.waitFor("the grid's end", () -> grid.getLastVisiblePosition() == 9);
        ((AbsListView.OnScrollListener) ReflectionHelpers.getField(grid, "mOnScrollListener"))
                .onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // 10 + 2 = 12: the second page adds two NGOs, and the last seeded copy, "Food Bank 9",
        // lands at index 11.
        AppTest.waitFor("the next page", () -> grid.getAdapter().getCount() == 12);
        assertEquals("Food Bank 9", names(grid.getAdapter()).get(11));

        TabHost tabs = street.findViewById(R.id.mStickyView);
        assertEquals("Elderly care", ((TextView) tabs.getTabWidget().getChildTabViewAt(2).findViewById(R.id.tv_title)).getText().toString());
        // The unfiltered adapter is kept so the wait can see the tab's filtered adapter replace
        // it.
        ListAdapter all = grid.getAdapter();
        tabs.setCurrentTab(2);
        AppTest.waitFor("the classification's NGOs", () -> grid.getAdapter() != all);
        assertEquals(List.of("Elder Care Link"), names(grid.getAdapter()));
        // The only NGO in the third tab opens the shop screen for vendor 51, with the shop URL
        // built from the vendor id and the street name "Charity".
        TownHealthSupport.tapRow(grid, 0);
        Intent shop = TownHealthSupport.started();
        assertEquals(ShopDetailAcitivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("51", shop.getStringExtra("shopid"));
        assertEquals(Url.getShopUrl() + "51", shop.getStringExtra("shopdetailsurl"));
        assertEquals("Charity", shop.getStringExtra("streetname"));

        // radio2 shows the events view with the calendar and its list.
        street.findViewById(R.id.radio2).performClick();
        ListView events = swipeTo(street, "2027-01");
        assertEquals(List.of("Food Drive Volunteer Day", "Tea Visit for Elders"), names(events.getAdapter()));
        CompactCalendarView calendar = street.findViewById(R.id.event_calendar);
        // Only the date is set. The time of day stays as now, and getEvents is asked for that day.
        Calendar day = Calendar.getInstance();
        day.set(2027, Calendar.JANUARY, 16);
        assertFalse(calendar.getEvents(day.getTime()).isEmpty());
        // The first event opens the static styled pager for product 700. The second opens a view
        // intent whose data is the donation URL for 701.
        TownHealthSupport.tapRow(events, 0);
        Intent pager = TownHealthSupport.started();
        assertEquals(ProductStaticStyledPager.class.getName(), pager.getComponent().getClassName());
        assertEquals(List.of(Url.getProductUrl() + "700"), pager.getStringArrayListExtra("detailsurl"));
        TownHealthSupport.tapRow(events, 1);
        assertEquals(Url.getDonationServiceUrl() + "701", TownHealthSupport.started().getDataString());
        // swipeTo returns the same ListView, so the events variable still shows the newly loaded
        // month.
        swipeTo(street, "2027-02");
        assertEquals(List.of("Harbour Charity Walk"), names(events.getAdapter()));
        TownHealthSupport.tapRow(events, 0);
        // An event that carries its own address opens it directly as the intent's data.
        assertEquals("https://www.shop.example/charity-walk", TownHealthSupport.started().getDataString());

        // radio3 shows the blog tab, whose list is only looked up once the wait below sees it and
        // its adapter.
        street.findViewById(R.id.radio3).performClick();
        AppTest.waitFor("the blog", () -> street.findViewById(R.id.horizon_listview_blog) != null
                && ((ListView) street.findViewById(R.id.horizon_listview_blog)).getAdapter() != null);
        ListView blogs = street.findViewById(R.id.horizon_listview_blog);
        assertEquals(2, blogs.getAdapter().getCount());
        TownHealthSupport.tapRow(blogs, 1);
        // The started intent is read from the street screen's own shadow here.
        Intent blog = shadowOf(street).getNextStartedActivity();
        assertEquals(BlogWebActivity.class.getName(), blog.getComponent().getClassName());
        // The blog address is the blog URL plus the tapped row's id, followed by a language
        // parameter of 1.
        assertEquals(Url.getBlogWebUrl() + "92&language=1", blog.getStringExtra("BlogUrl"));
    }
}
