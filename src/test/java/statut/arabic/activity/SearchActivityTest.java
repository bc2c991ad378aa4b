/*
 * Tests the search screen. The search button and the keyboard's done action both run a search, and
 * no match shows the empty view. Result rows can be ticked as favourites and opened in QuoteView.
 */
package statut.arabic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.statut.arabic.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import statut.arabic.MainActivity;
import statut.arabic.TestSupport;
import statut.arabic.database.QuoteDatabase;
import statut.arabic.database.model.Quote;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
    }

    @Test
    public void searchButtonAndDoneListMatchesTickAndOpen() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText box = search.findViewById(R.id.si_search_box);
        ListView results = search.findViewById(R.id.list);

        // The layout gives the box the focus; Robolectric's Activity reports it only as set here.
        assertTrue(box.isFocused());
        shadowOf(search).setCurrentFocus(box);
        // Leading and trailing spaces around the term still find quote 3, so the query is trimmed
        // before matching.
        box.setText("  الصبر ");
        search.findViewById(R.id.actionbar_search_btn).performClick();
        TestSupport.runTasks();
        assertEquals(1, results.getAdapter().getCount());
        assertEquals(3, ((Quote) results.getAdapter().getItem(0)).getId());
        assertEquals(View.GONE, search.findViewById(R.id.empty).getVisibility());

        box.setText("zzz");
        // The keyboard's done action runs the same search as the button.
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        TestSupport.runTasks();
        // No match leaves an empty adapter and shows the empty view.
        assertEquals(0, results.getAdapter().getCount());
        assertEquals(View.VISIBLE, search.findViewById(R.id.empty).getVisibility());

        box.setText("من");
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        TestSupport.runTasks();
        assertEquals(2, results.getAdapter().getCount());
        // runTasks is not called before the check below, so this test expects the tick to be
        // stored during the click itself.
        QuoteListTest.row(results, 1).findViewById(R.id.qi_fav_cbx).performClick();
        Quote ticked = (Quote) results.getAdapter().getItem(1);
        assertEquals(ticked.getId(), QuoteDatabase.getInstance(search).getFavourites().get(0).getId());

        results.performItemClick(QuoteListTest.row(results, 0), 0, 0);
        Intent opened = shadowOf(search).getNextStartedActivity();
        assertEquals(QuoteView.class.getName(), opened.getComponent().getClassName());
        // The opened quote must be the row-0 result.
        assertEquals(((Quote) results.getAdapter().getItem(0)).getId(),
                ((Quote) opened.getSerializableExtra("Quote")).getId());

        search.findViewById(R.id.actionbar_logo_btn).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(search).getNextStartedActivity().getComponent().getClassName());
    }
}
