/*
 * Reaches home through launch, Skip and the landing page's right button, then opens
 * NewSearchActivity from home's search field. search sets the keyword and waits for the result
 * heading, which carries the match count. A tapped result must open ProductPager with every
 * result's id and the tapped index. Terms submitted with the done action show up as history on a
 * later search screen, newest first.
 */
package com.o2o.hkday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.o2o.hkday.search.NewSearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Search from the home screen: results from the backend, a tap on one, and the history of terms. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppTest.RealTabHost.class, AppTest.RealTabSpec.class})
public class SearchTest {

    private MainActivity home;

    private ActivityController<NewSearchActivity> openSearch() {
        home.findViewById(R.id.search).performClick();
        // Runs the main looper so the click's activity start has happened before the intent is
        // taken.
        shadowOf(Looper.getMainLooper()).idle();
        // setup() takes the new activity through create, start and resume.
        return Robolectric.buildActivity(NewSearchActivity.class, shadowOf(home).getNextStartedActivity()).setup();
    }

    private static String search(NewSearchActivity search, String term, String heading) {
        ((EditText) search.findViewById(R.id.search_keyword)).setText(term);
        TextView shown = search.findViewById(R.id.searchGridHeading);
        // Setting the text alone starts the search. The wait ends when the heading starts with the
        // expected text, which may be followed by a count.
        AppTest.waitFor("the results of " + term, () -> shown.getText().toString().startsWith(heading));
        return shown.getText().toString();
    }

    private void startAtHome() throws Exception {
        AppTest.freshBackend();
        LoginActivity login = AppTest.next(AppTest.launch(), LoginActivity.class);
        login.findViewById(R.id.skip).performClick();
        MainActivity landing = AppTest.next(login, MainActivity.class);
        landing.findViewById(R.id.right).performClick();
        home = AppTest.next(landing, MainActivity.class);
    }

    @Test
    public void aTermListsTheMatchingProductsWhoseTapOpensThemAndTheHistoryKeepsTheLastFourTerms() throws Exception {
        startAtHome();
        ActivityController<NewSearchActivity> first = openSearch();
        NewSearchActivity search = first.get();

        // COOKIES in capitals still matches two products, shown as the heading plus " (2)".
        assertEquals(search.getString(R.string.searchResultHeading) + " (2)", search(search, "COOKIES", search.getString(R.string.searchResultHeading)));
        GridView results = search.findViewById(R.id.searchResultGrid);
        assertEquals(2, results.getAdapter().getCount());
        assertTrue(AppTest.textView(results, "Almond Cookies") != null && AppTest.textView(results, "Butter Cookies") != null);
        // Tapping position 1 must open ProductPager with both results' ids, 112 and 113, and index
        // 1.
        results.performItemClick(results.getChildAt(1), 1, 1);
        Intent product = shadowOf(search).getNextStartedActivity();
        assertEquals(ProductPager.class.getName(), product.getComponent().getClassName());
        assertEquals(Arrays.asList("112", "113"), product.getStringArrayListExtra("detailsurl"));
        assertEquals(1, product.getIntExtra("index", -1));

        EditText keyword = search.findViewById(R.id.search_keyword);
        for (String term : new String[] {"shirt", "rice", "oolong", "linen"}) {
            keyword.setText(term);
            // Each term is submitted with the done action, the way this test fills the history.
            keyword.onEditorAction(EditorInfo.IME_ACTION_DONE);
        }
        // The first search screen is torn down before a second opens, so the history read next
        // comes from what was kept and not from this instance's views.
        first.pause().stop().destroy();

        GridView history = openSearch().get().findViewById(R.id.searchHistoryGrid);
        List<String> terms = new ArrayList<>();
        for (int i = 0; i < history.getAdapter().getCount(); i++) {
            terms.add(((TextView) history.getAdapter().getView(i, null, history).findViewById(R.id.keyword)).getText().toString());
        }
        // Newest first: linen, the last submitted, heads the list, and COOKIES, which was only
        // typed, is absent.
        assertEquals(Arrays.asList("linen", "oolong", "rice", "shirt"), terms);
    }

    @Test
    public void aTermThatMatchesNothingShowsAnEmptyResult() throws Exception {
        startAtHome();
        NewSearchActivity search = openSearch().get();

        // An unmatched term shows the noSearchResult heading, an empty grid and no toast.
        assertEquals(search.getString(R.string.noSearchResult), search(search, "durian", search.getString(R.string.noSearchResult)));
        assertEquals(0, ((GridView) search.findViewById(R.id.searchResultGrid)).getAdapter().getCount());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }
}
