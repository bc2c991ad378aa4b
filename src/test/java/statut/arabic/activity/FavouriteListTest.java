/*
 * Tests the favourites screen. Rows are sorted by body, and tapping a row opens QuoteView with the
 * favourites' ids in row order. Unticking a row removes it, and clear-all asks for confirmation
 * first.
 */
package statut.arabic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.statut.arabic.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import statut.arabic.MainActivity;
import statut.arabic.TestSupport;
import statut.arabic.database.QuoteDatabase;
import statut.arabic.database.model.Quote;

@RunWith(RobolectricTestRunner.class)
public class FavouriteListTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
    }

    @Test
    public void listsFavouritesByBodyUntickDropsRemoveAllAsksFirst() {
        // Ids are c=1, a=2, x=3, b=4. The favourites 1, 2 and 4 sort by body as a(2), b(4), c(1),
        // and x is never listed.
        TestSupport.useQuotes("c", "a", "x", "b");
        QuoteDatabase db = QuoteDatabase.getInstance(RuntimeEnvironment.getApplication());
        db.setFavourite("1");
        db.setFavourite("2");
        db.setFavourite("4");
        FavouriteList list = Robolectric.buildActivity(FavouriteList.class).setup().get();
        TestSupport.runTasks();
        ListView listView = list.findViewById(R.id.fi_ListView);
        assertEquals("a", ((Quote) listView.getAdapter().getItem(0)).getBody());
        assertEquals("c", ((Quote) listView.getAdapter().getItem(2)).getBody());

        // Row 1 is b, id 4. The extras carry that quote, its row position 1 and every row's id as
        // strings in display order: 2, 4, 1.
        listView.performItemClick(QuoteListTest.row(listView, 1), 1, 1);
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(QuoteView.class.getName(), opened.getComponent().getClassName());
        assertEquals(4, ((Quote) opened.getSerializableExtra("Quote")).getId());
        assertEquals(1, opened.getIntExtra("pos", -1));
        assertEquals(Arrays.asList("2", "4", "1"), opened.getStringArrayListExtra("FavouriteList"));

        // Unticks row 0, which is a (id 2). The row leaves the adapter once the reload task has
        // run.
        QuoteListTest.row(listView, 0).findViewById(R.id.qi_fav_cbx).performClick();
        TestSupport.runTasks();
        assertEquals(2, listView.getAdapter().getCount());
        assertEquals(2, db.getFavourites().size());

        list.findViewById(R.id.fi_remove_all).performClick();
        // The negative button must leave both remaining favourites in place. Only the positive
        // button below clears them, and then the empty view is shown.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.runTasks();
        assertEquals(2, db.getFavourites().size());
        list.findViewById(R.id.fi_remove_all).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.runTasks();
        assertTrue(db.getFavourites().isEmpty());
        assertEquals(View.VISIBLE, list.findViewById(R.id.empty).getVisibility());

        // The action-bar logo goes back to the start screen.
        list.findViewById(R.id.actionbar_logo_btn).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }
}
