/*
 * Tests QuoteDatabase directly: favourites are stored and sorted by body, unset and cleared, and
 * random picks reach every id, including when the table holds a single quote.
 */
package statut.arabic.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

import statut.arabic.TestSupport;
import statut.arabic.database.model.Quote;

@RunWith(RobolectricTestRunner.class)
public class QuoteDatabaseTest {
    private QuoteDatabase db;

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
        db = QuoteDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void favouritesAreStoredSortedByBodyAndCleared() {
        // Ids are b=1, c=2, a=3. After 1 is unset, the favourites are 2 and 3, which sort by body
        // as a(3) then c(2).
        TestSupport.useQuotes("b", "c", "a");
        db.setFavourite("2");
        db.setFavourite("3");
        db.setFavourite("1");
        db.unsetFavourite("1");
        assertEquals(3, db.getFavourites().get(0).getId());
        assertEquals(2, db.getFavourites().get(1).getId());
        assertEquals(2, db.getFavourites().size());
        // getFavourite reports 1 for a favourite and 0 once favourites are cleared.
        assertEquals(1, db.getQuote(2).getFavourite());

        db.clearFavourites();
        assertTrue(db.getFavourites().isEmpty());
        assertEquals(0, db.getQuote(2).getFavourite());
    }

    @Test
    public void randomReachesEveryIdEvenWithOneQuote() {
        TestSupport.useQuotes(3);
        Set<Integer> seen = new HashSet<>();
        // Over 200 draws from 3 ids, the chance that a given id is never picked is (2/3)^200,
        // which is negligible.
        for (int i = 0; i < 200; i++) {
            seen.add(db.getRandomQuote(db.countQuotes()).getId());
        }
        assertEquals(Set.of(1, 2, 3), seen);

        TestSupport.useQuotes("only");
        // With one quote, countQuotes is 1 and the pick must still return it.
        Quote only = db.getRandomQuote(db.countQuotes());
        assertEquals("only", only.getBody());
    }
}
