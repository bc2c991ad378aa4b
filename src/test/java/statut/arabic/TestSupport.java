/*
 * Helpers shared by all the Robolectric tests. newProcess resets QuoteDatabase's singleton by
 * reflection and sends AsyncTask work to a paused executor, runTasks drains that work, and
 * useQuotes rewrites the quotes table. Call newProcess first, in @Before, because runTasks needs
 * the executor it creates and useQuotes depends on a fresh singleton.
 */
package statut.arabic;

import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;


import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;

import statut.arabic.database.QuoteDatabase;

/**
 * Test helpers: a fresh process's database, the app's AsyncTasks run on demand, and own quote sets.
 */
public final class TestSupport {
    /**
     * The file path the tests check and write directly.
     */
    public static final String DB_PATH = "data/data/com.statut.arabic/data.sqlite";
    private static PausedExecutorService background;

    private TestSupport() {
    }

    /** Forgets the opened database, as a new process would, and holds AsyncTasks for runTasks. */
    public static void newProcess() throws Exception {
        // Reflection by field name: renaming QuoteDatabase's instance or db field makes this throw
        // NoSuchFieldException.
        Field instance = QuoteDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        QuoteDatabase old = (QuoteDatabase) instance.get(null);
        if (old != null) {
            Field db = QuoteDatabase.class.getDeclaredField("db");
            db.setAccessible(true);
            SQLiteDatabase open = (SQLiteDatabase) db.get(old);
            // Closes the old connection before the singleton is dropped, so it is not left open
            // across tests.
            if (open != null && open.isOpen()) {
                open.close();
            }
            instance.set(null, null);
        }
        background = new PausedExecutorService();
        // From here on, AsyncTask background work waits in this executor until runTasks is called.
        // Before newProcess has run, background is null.
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    /** Runs the queued AsyncTasks and the main looper until both are idle. */
    public static void runTasks() {
        // Loops because a task's result, posted to the main looper, may start another task. The
        // loop stops when a pass runs nothing.
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (background.runAll() > 0);
    }

    /** Replaces the bundled quotes with the given bodies, ids from 1, none a favourite. */
    public static void useQuotes(String... bodies) {
        // Calls getInstance first so the database file exists before it is opened directly below.
        QuoteDatabase.getInstance(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
        // Ids restart at 1. For example, useQuotes("b", "c", "a") gives b=1, c=2 and a=3, all with
        // is_favourite 0.
        db.execSQL("DELETE FROM quotes");
        for (int i = 0; i < bodies.length; i++) {
            db.execSQL("INSERT INTO quotes (_id, body, is_favourite) VALUES (?, ?, 0)",
                    new Object[]{i + 1, bodies[i]});
        }
        db.close();
    }

    /** Replaces the bundled quotes with count numbered ones. */
    public static void useQuotes(int count) {
        String[] bodies = new String[count];
        for (int i = 0; i < count; i++) {
            // For example, count 3 gives "quote 1" to "quote 3" with ids 1 to 3. A count of 0
            // leaves the table empty.
            bodies[i] = "quote " + (i + 1);
        }
        useQuotes(bodies);
    }
}
