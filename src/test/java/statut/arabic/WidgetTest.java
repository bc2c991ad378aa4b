/*
 * Checks that a placed widget first shows the bundled quote of the day. Picking the third
 * share-menu item on quote 7 must then make that quote the quote of the day, refresh the widget
 * and show a success toast.
 */
package statut.arabic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.widget.TextView;

import com.statut.arabic.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import statut.arabic.activity.QuoteView;
import statut.arabic.activity.QuoteViewTest;
import statut.arabic.database.QuoteDatabase;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
    }

    @Test
    public void placedWidgetShowsQuoteOfTheDaySetFromQuoteView() {
        ShadowAppWidgetManager widgets =
                shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        int widgetId = widgets.createWidget(Widget.class, R.layout.widget);
        // This is the same body that QuoteViewTest expects for quote id 1.
        assertEquals("العلم نور والجهل ظلام", widgetText(widgets, widgetId));

        QuoteView view = QuoteViewTest.open(7);
        view.findViewById(R.id.actionbar_share_btn).performClick();
        // Item 2 of the share dialog; QuoteViewTest shows that item 0 sends and item 1 copies.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // Setting the quote runs as an AsyncTask, so it is drained before the checks.
        TestSupport.runTasks();

        String body = "في التأني السلامة وفي العجلة الندامة";
        assertEquals(body, QuoteDatabase.getInstance(view).getQuoteOfTheDay().getBody());
        // The test never calls onUpdate itself, so setting the quote has to push the new text to
        // placed widgets.
        assertEquals(body, widgetText(widgets, widgetId));
        assertEquals(view.getString(R.string.qod_set_success), ShadowToast.getTextOfLatestToast());
    }

    private static String widgetText(ShadowAppWidgetManager widgets, int widgetId) {
        // Reads the view Robolectric holds for this widget id, which is the last RemoteViews
        // applied to it.
        return ((TextView) widgets.getViewFor(widgetId).findViewById(R.id.widget_body)).getText().toString();
    }
}
