/*
 * Tests the single-quote screen: stepping with buttons and swipes, the favourite toggle, sharing
 * and copying, font and background preferences, and walking a favourites list. Shown quotes are
 * identified by mapping the body text back to an id.
 */
package statut.arabic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.statut.arabic.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import statut.arabic.MainActivity;
import statut.arabic.TestSupport;
import statut.arabic.database.QuoteDatabase;
import statut.arabic.prefs.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class QuoteViewTest {
    /**
     * Fresh for every test because setUp resets the process first.
     */
    private QuoteDatabase db;

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
        db = QuoteDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Opens QuoteView on quote id as QuoteList and SearchActivity do. */
    public static QuoteView open(int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuoteView.class);
        intent.putExtra("Quote", QuoteDatabase.getInstance(RuntimeEnvironment.getApplication()).getQuote(id));
        return Robolectric.buildActivity(QuoteView.class, intent).setup().get();
    }

    private static int shownId(QuoteView view) {
        String body = ((TextView) view.findViewById(R.id.qp_body)).getText().toString();
        // Takes the first search hit for the shown body, which assumes that hit is the shown quote
        // itself.
        return QuoteDatabase.getInstance(view).searchQuotes(body).get(0).getId();
    }

    private static void click(QuoteView view, int buttonId) {
        view.findViewById(buttonId).performClick();
        // Loading the next quote runs as a task, so the display is read only after draining.
        TestSupport.runTasks();
    }

    /**
     * Sends down, move to the midpoint, and up over 40 ms at a fixed y of 20. Moving from 300 to
     * 50 is a leftward swipe.
     */
    private static void swipe(QuoteView view, float fromX, float toX) {
        TextView body = view.findViewById(R.id.qp_body);
        long t = SystemClock.uptimeMillis();
        body.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 20, 0));
        body.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 20, 0));
        body.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 20, 0));
        TestSupport.runTasks();
    }

    @Test
    public void stepsByButtonsAndSwipesTogglesFavouriteAndGoesHome() {
        QuoteView view = open(1);
        assertEquals("العلم نور والجهل ظلام", ((TextView) view.findViewById(R.id.qp_body)).getText().toString());
        // Previous on id 1 stays on 1.
        click(view, R.id.qp_previous_btn);
        assertEquals(1, shownId(view));
        click(view, R.id.qp_next_btn);
        assertEquals(2, shownId(view));
        // The leftward swipe acts as next (2 to 3), and the rightward one acts as previous (3 to
        // 2).
        swipe(view, 300, 50);
        assertEquals(3, shownId(view));
        swipe(view, 50, 300);
        assertEquals(2, shownId(view));
        click(view, R.id.qp_random_btn);
        assertTrue(shownId(view) >= 1 && shownId(view) <= 12);

        int id = shownId(view);
        // The favourite button toggles the stored flag and swaps its background between the active
        // and normal drawables.
        click(view, R.id.qp_favourite);
        assertEquals(id, db.getFavourites().get(0).getId());
        assertEquals(R.drawable.qp_fav_btn_active,
                shadowOf(view.findViewById(R.id.qp_favourite).getBackground()).getCreatedFromResId());
        click(view, R.id.qp_favourite);
        assertTrue(db.getFavourites().isEmpty());
        assertEquals(R.drawable.qp_fav_btn_normal,
                shadowOf(view.findViewById(R.id.qp_favourite).getBackground()).getCreatedFromResId());

        view.findViewById(R.id.actionbar_logo_btn).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(view).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareSendsToOtherAppsAndCopies() {
        QuoteView view = open(3);
        view.findViewById(R.id.actionbar_share_btn).performClick();
        // Item 0 wraps an ACTION_SEND text/plain intent carrying the body in a chooser. Item 1
        // below copies the body to the clipboard and shows a toast.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent chooser = shadowOf(view).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("الصبر مفتاح الفرج", send.getStringExtra(Intent.EXTRA_TEXT));

        view.findViewById(R.id.actionbar_share_btn).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ClipboardManager clipboard = (ClipboardManager) view.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("الصبر مفتاح الفرج", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(view.getString(R.string.clipboard_confirm), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bodyFollowsFontAndBackgroundPreferences() {
        QuoteView view = open(1);
        TextView body = view.findViewById(R.id.qp_body);
        // Defaults with no stored preferences: 17 size units, white text and a plain colour
        // background.
        assertEquals(17f, body.getTextSize(), 0.01f);
        assertEquals(Color.WHITE, body.getCurrentTextColor());
        assertTrue(view.findViewById(R.id.qp_main_parent).getBackground() instanceof ColorDrawable);

        // Preferences are read when the screen is created, so a new QuoteView is opened to see
        // them. Background index 1 maps to bg_default_two.
        PreferenceHelper prefs = new PreferenceHelper(RuntimeEnvironment.getApplication());
        prefs.putInt("quote_font_size", 22);
        prefs.putInt("quote_font_color", Color.YELLOW);
        prefs.putInt("background_image", 1);
        view = open(1);
        body = view.findViewById(R.id.qp_body);
        assertEquals(22f, body.getTextSize(), 0.01f);
        assertEquals(Color.YELLOW, body.getCurrentTextColor());
        assertEquals(R.drawable.bg_default_two,
                shadowOf(view.findViewById(R.id.qp_main_parent).getBackground()).getCreatedFromResId());
    }

    @Test
    public void nextStopsAtLastAndFavouritesListIsWalkedInOrder() {
        // Next on the last id, 12, stays on 12.
        QuoteView view = open(12);
        click(view, R.id.qp_next_btn);
        assertEquals(12, shownId(view));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuoteView.class);
        intent.putExtra("Quote", db.getQuote(5));
        intent.putExtra("pos", 0);
        // With a list and a pos, steps follow list order 5, 2, 9 rather than ids. Starting at pos
        // 0 (5), next gives 2, 9, then stays on 9, and previous gives 2, 5, then stays on 5.
        intent.putExtra("FavouriteList", new ArrayList<>(Arrays.asList("5", "2", "9")));
        view = Robolectric.buildActivity(QuoteView.class, intent).setup().get();
        int[] expected = {2, 9, 9};
        for (int id : expected) {
            click(view, R.id.qp_next_btn);
            assertEquals(id, shownId(view));
        }
        int[] back = {2, 5, 5};
        for (int id : back) {
            click(view, R.id.qp_previous_btn);
            assertEquals(id, shownId(view));
        }
    }
}
