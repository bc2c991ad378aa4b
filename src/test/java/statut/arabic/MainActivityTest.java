/*
 * Robolectric test of the launch path. The launcher intent must resolve to MainActivity, and
 * starting that activity must create the database file with its 12 bundled quotes. Each of the
 * three buttons must then start its own screen.
 */
package statut.arabic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;


import com.statut.arabic.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import statut.arabic.activity.FavouriteList;
import statut.arabic.activity.QuoteList;
import statut.arabic.activity.SearchActivity;
import statut.arabic.database.QuoteDatabase;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        // Drops the cached QuoteDatabase, so getInstance goes through its first-open path again in
        // this test.
        TestSupport.newProcess();
    }

    @Test
    public void launcherStartsMainWithBundledDatabaseAndOpensEachScreen() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // Removes any copied database file, so the check below shows that starting MainActivity
        // creates it.
        new File(TestSupport.DB_PATH).delete();

        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertTrue(new File(TestSupport.DB_PATH).isFile());
        // 12 is the number of quotes in the bundled database. Other tests use the same figure.
        assertEquals(12, QuoteDatabase.getInstance(app).countQuotes());

        main.findViewById(R.id.main_all_quotes).performClick();
        assertEquals(QuoteList.class.getName(), nextStarted(main));

        main.findViewById(R.id.main_favourites).performClick();
        assertEquals(FavouriteList.class.getName(), nextStarted(main));
        main.findViewById(R.id.main_search).performClick();
        assertEquals(SearchActivity.class.getName(), nextStarted(main));
    }

    /**
     * getNextStartedActivity consumes the intent it returns, so each click must be checked right
     * after it is made.
     */
    private static String nextStarted(MainActivity main) {
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }
}
