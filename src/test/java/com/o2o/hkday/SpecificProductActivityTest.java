/*
 * Drives SpecificProductActivity through Robolectric against a backend that setUp resets before
 * each test, so each test starts from the same products and accounts. The street test pages the
 * grid by scrolling and re-sorts it through the sort dialog. It then checks that a tap hands the
 * pager the ids of the listed products and the tapped position. The B2B test signs in and checks
 * the trade list, its hidden sortlay bar, its single banner and its tab filtering. Both tests read
 * product names through names, which collects the item texts of the grid.
 */
package com.o2o.hkday;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** The product lists: a street's, as a "specific_prod" banner opens it, and the B2B one of home's b2b_ street. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppTest.RealTabHost.class, AppTest.RealTabSpec.class})
public class SpecificProductActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTest.freshBackend();
    }

    private static SpecificProductActivity list(Intent intent) {
        // setup() takes the activity through create, start and resume, so its first load has
        // already been asked for when this returns.
        return Robolectric.buildActivity(SpecificProductActivity.class, intent).setup().get();
    }

    private static String[] names(SpecificProductActivity list) {
        return AppTest.texts(list.findViewById(R.id.horizon_listview_street), R.id.text_list_item).toArray(new String[0]);
    }

    @Test
    public void streetListPagesSortsAndOpensThePagerOnTheTappedProduct() {
        MainActivity home = AppTest.skipToHome();
        SpecificProductActivity list = list(new Intent(home.getApplicationContext(), SpecificProductActivity.class)
                .putExtra("streetname", "Food Street").putExtra("streetid", "1"));
        GridView grid = list.findViewById(R.id.horizon_listview_street);

        // Ten names are one page; the scroll below brings the list to 16, so the second page holds
        // six.
        AppTest.waitFor("the first page", () -> names(list).length == 10);
        assertEquals("Food Street", list.getActionBar().getTitle());
        assertEquals(2, ((AutoScrollViewPager) list.findViewById(R.id.horizon_listview_highlight)).getAdapter().getCount());
        StreetActivityTest.scrollToEnd(grid);
        AppTest.waitFor("the second page", () -> names(list).length == 16);

        list.findViewById(R.id.sort).performClick();
        // Row 2 of the sort list orders dearest first; confirming replaces the grid with a fresh
        // first page of ten, with Clay Teapot at the top.
        shadowOf((ListView) AppTest.shownDialog().findViewById(R.id.sort_list)).performItemClick(2);
        AppTest.shownDialog().findViewById(R.id.confirm).performClick();
        AppTest.waitFor("the dearest first", () -> names(list).length == 10 && names(list)[0].equals("Clay Teapot"));

        shadowOf(grid).performItemClick(1);
        Intent pager = shadowOf(list).getNextStartedActivity();
        assertEquals(ProductPager.class.getName(), pager.getComponent().getClassName());
        // The pager receives the ids of the ten products now listed, in their shown order, and
        // index 1 for the second tile tapped.
        assertEquals(Arrays.asList("108", "107", "115", "106", "116", "102", "117", "113", "101", "112"),
                pager.getStringArrayListExtra("detailsurl"));
        assertEquals(1, pager.getIntExtra("index", -1));
    }

    @Test
    public void b2bListShowsTheTradeProductsOfTheCustomersAgreementsByTab() {
        MainActivity home = AppTest.next(AppTest.signIn("ben@example.com", "ben12345"), MainActivity.class);
        // No streetid is given; with isB2b set, the list loads the signed-in customer's trade
        // products instead of a street's.
        SpecificProductActivity list = list(new Intent(home, SpecificProductActivity.class)
                .putExtra("streetname", "Trade Street").putExtra("isB2b", true));

        AppTest.waitFor("the trade products", () -> names(list).length == 2);
        assertEquals(Arrays.asList("Peanut Oil, 20 L (trade)", "Rice, 25 kg (trade)"), Arrays.asList(names(list)));
        // The sortlay bar is gone on the B2B list.
        assertEquals(View.GONE, list.findViewById(R.id.sortlay).getVisibility());
        assertEquals(1, ((AutoScrollViewPager) list.findViewById(R.id.horizon_listview_highlight)).getAdapter().getCount());
        TabHost tabs = list.findViewById(R.id.mStickyView);
        assertEquals(3, tabs.getTabWidget().getTabCount());
        // Tab 1 narrows the two trade products to the one grain product.
        tabs.setCurrentTab(1);
        AppTest.waitFor("the grains", () -> Arrays.asList(names(list)).equals(Arrays.asList("Rice, 25 kg (trade)")));
    }
}
