/*
 * Opens TownHealthActivity for a signed-in user with the town-health intent from home and walks
 * its four radio tabs in turn. The reservation button and the diary tab start other activities,
 * and the about tab loads the English intro page in a WebView. The blog tab fills a list whose
 * rows open the blog page.
 */
package com.o2o.hkday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.o2o.hkday.constant.Url;
import com.o2o.hkday.townhealth.ReservationBooking;
import com.o2o.hkday.townhealth.TownHealthActivity;
import com.o2o.hkday.townhealth.UserSchedule1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The town-health street's tabs, as home opens it for a signed-in user who has agreed to its terms. */
@RunWith(RobolectricTestRunner.class)
public class TownHealthActivityTest {

    @Test
    public void reservationAboutDiaryAndBlogTabs() throws Exception {
        AppTest.freshBackend();
        MainActivity home = TownHealthSupport.home("amy@example.com", "amy12345");
        TownHealthActivity street = Robolectric.buildActivity(TownHealthActivity.class, TownHealthSupport.townHealthStreet(home))
                .setup().get();
        // The street first starts an activity for its pop-up ad; waiting for that start keeps it
        // from being mistaken for the starts checked below.
        AppTest.waitFor("the pop-up ad", () -> TownHealthSupport.started() != null);

        street.findViewById(R.id.gotoreservation).performClick();
        assertEquals(ReservationBooking.class.getName(), TownHealthSupport.started().getComponent().getClassName());

        street.findViewById(R.id.radio2).performClick();
        AppTest.waitFor("the about tab", () -> street.findViewById(R.id.tip_webView) != null);
        assertEquals(Url.getTownHealthIntroEnUrl(), shadowOf((WebView) street.findViewById(R.id.tip_webView)).getLastLoadedUrl());

        street.findViewById(R.id.radio3).performClick();
        // The diary tab starts UserSchedule1 instead of showing a page, and the selection stays on
        // radio1.
        assertEquals(UserSchedule1.class.getName(), TownHealthSupport.started().getComponent().getClassName());
        assertTrue(((RadioButton) street.findViewById(R.id.radio1)).isChecked());

        street.findViewById(R.id.radio4).performClick();
        // The blog list exists only once its tab is shown, so both the view and its adapter are
        // awaited.
        AppTest.waitFor("the blog", () -> street.findViewById(R.id.horizon_listview_shop) != null
                && ((ListView) street.findViewById(R.id.horizon_listview_shop)).getAdapter() != null);
        ListView blogs = street.findViewById(R.id.horizon_listview_shop);
        assertEquals(2, blogs.getAdapter().getCount());
        TownHealthSupport.tapRow(blogs, 1);
        Intent blog = TownHealthSupport.started();
        assertEquals(BlogWebActivity.class.getName(), blog.getComponent().getClassName());
        // Row 1 opens blog 102; its URL is the blog base followed by the id.
        assertEquals(Url.getBlogWebUrl() + "102", blog.getStringExtra("BlogUrl"));
    }
}
