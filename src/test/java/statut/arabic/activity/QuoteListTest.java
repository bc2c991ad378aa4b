/*
 * Tests the all-quotes screen. It checks paging in blocks of 50 shown as "first - last" spinner
 * labels, the expand toggle, ticking favourites, opening a quote and going home.
 */
package statut.arabic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.statut.arabic.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import statut.arabic.MainActivity;
import statut.arabic.TestSupport;
import statut.arabic.database.QuoteDatabase;
import statut.arabic.database.model.Quote;

@RunWith(RobolectricTestRunner.class)
public class QuoteListTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
    }

    @Test
    public void listsQuotesExpandsTicksFavouriteAndOpensQuote() {
        // setup() runs create, start and resume, but the quotes load in an AsyncTask, so the list
        // is empty until runTasks.
        ActivityController<QuoteList> controller = Robolectric.buildActivity(QuoteList.class).setup();
        TestSupport.runTasks();
        QuoteList list = controller.get();
        ListView listView = list.findViewById(R.id.fqi_ListView);
        // The 12 bundled quotes fit on one page of 50, which gives the single label "1 - 12".
        assertEquals(Arrays.asList("1 - 12"), ranges(list));
        assertEquals(12, listView.getAdapter().getCount());
        assertEquals(View.GONE, list.findViewById(R.id.empty).getVisibility());

        ImageButton expand = list.findViewById(R.id.fqi_expand_quotes_btn);
        // Collapsed rows show 2 lines and expanded rows show 30. Each click also swaps the
        // button's drawable.
        assertEquals(2, body(listView, 0).getMaxLines());
        expand.performClick();
        assertEquals(30, body(listView, 0).getMaxLines());
        assertEquals(R.drawable.actionbar_ic_resize_pressed,
                shadowOf(expand.getDrawable()).getCreatedFromResId());
        expand.performClick();
        assertEquals(2, body(listView, 0).getMaxLines());
        assertEquals(R.drawable.actionbar_ic_resize, shadowOf(expand.getDrawable()).getCreatedFromResId());

        // Ticks id 3. The pause and resume force a reload, so the check reads the stored state
        // rather than the row just clicked.
        row(listView, 2).findViewById(R.id.qi_fav_cbx).performClick();
        controller.pause().resume();
        TestSupport.runTasks();
        assertTrue(((CheckBox) row(listView, 2).findViewById(R.id.qi_fav_cbx)).isChecked());
        assertEquals(3, QuoteDatabase.getInstance(list).getFavourites().get(0).getId());

        // Position 4 holds id 5 because ids run from 1 in list order.
        listView.performItemClick(row(listView, 4), 4, 4);
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(QuoteView.class.getName(), opened.getComponent().getClassName());
        assertEquals(5, ((Quote) opened.getSerializableExtra("Quote")).getId());

        list.findViewById(R.id.actionbar_logo_btn).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        // Going home also finishes this list, so it does not stay on the back stack.
        assertTrue(list.isFinishing());
    }

    @Test
    public void pageRangesCoverEveryQuoteOnce() throws Exception {
        // Paging with 50 per page: 0 quotes give no labels and the empty view, 51 give a one-quote
        // last page "51 - 51", and 120 give 1-50, 51-100 and 101-120.
        assertEquals(new ArrayList<String>(), ranges(open(0)));
        assertEquals(View.VISIBLE, open(0).findViewById(R.id.empty).getVisibility());
        assertEquals(Arrays.asList("1 - 50"), ranges(open(50)));
        assertEquals(Arrays.asList("1 - 50", "51 - 51"), ranges(open(51)));
        assertEquals(Arrays.asList("1 - 50", "51 - 100", "101 - 120"), ranges(open(120)));

        QuoteList list = open(100);
        assertEquals(Arrays.asList("1 - 50", "51 - 100"), ranges(list));
        ((Spinner) list.findViewById(R.id.fqi_page_no)).setSelection(1);
        TestSupport.runTasks();
        ListView listView = list.findViewById(R.id.fqi_ListView);
        assertEquals(50, listView.getAdapter().getCount());
        assertEquals("quote 51", ((Quote) listView.getAdapter().getItem(0)).getBody());
        assertEquals("quote 100", ((Quote) listView.getAdapter().getItem(49)).getBody());
    }

    /**
     * Starts a fresh process each time, so every count gets its own rewritten table and activity.
     */
    private static QuoteList open(int count) throws Exception {
        TestSupport.newProcess();
        TestSupport.useQuotes(count);
        QuoteList list = Robolectric.buildActivity(QuoteList.class).setup().get();
        TestSupport.runTasks();
        return list;
    }

    private static List<String> ranges(QuoteList list) {
        Spinner spinner = list.findViewById(R.id.fqi_page_no);
        List<String> ranges = new ArrayList<>();
        // The null check covers a spinner whose adapter has not been set, as with 0 quotes.
        for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
            ranges.add((String) spinner.getAdapter().getItem(i));
        }
        return ranges;
    }

    /**
     * Builds a new row with a null convertView, so it reflects the adapter's current data and
     * carries the listeners the adapter attaches. FavouriteListTest and SearchActivityTest use it
     * too.
     */
    static View row(ListView listView, int pos) {
        return listView.getAdapter().getView(pos, null, listView);
    }

    private static TextView body(ListView listView, int pos) {
        return row(listView, pos).findViewById(R.id.qi_content);
    }
}
