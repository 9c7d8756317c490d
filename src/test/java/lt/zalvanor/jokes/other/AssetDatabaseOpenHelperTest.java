package lt.zalvanor.jokes.other;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AssetDatabaseOpenHelperTest {
    private final AssetDatabaseOpenHelper db = new AssetDatabaseOpenHelper(RuntimeEnvironment.getApplication());

    @Test
    public void queriesLeaveHiddenCategoriesOut() {
        assertEquals(Arrays.asList("Animals", "Doctors", "School"), db.getJokesCategories());
        for (int i = 0; i < 50; i++) {
            assertNotEquals("Alcohol", db.getRandomJoke().getCategory());
        }
        ArrayList<Joke> doctors = db.getJokes("Doctors");
        assertEquals(Arrays.asList(4, 5), ids(doctors));
        assertEquals("Doctors", doctors.get(1).getCategory());
    }

    @Test
    public void favoritesKeepOneRowAJokeInTableOrder() {
        db.addFavorite(5);
        db.addFavorite(5);
        db.addFavorite(2);
        assertEquals(Arrays.asList(2, 5), ids(db.getFavoriteJokes()));
        assertTrue(db.jokeIsFavorite(5));

        db.removeFavorite(5);
        assertFalse(db.jokeIsFavorite(5));
        assertEquals(Arrays.asList(2), ids(db.getFavoriteJokes()));
    }

    private static List<Integer> ids(List<Joke> jokes) {
        List<Integer> ids = new ArrayList<>();
        for (Joke joke : jokes) {
            ids.add(joke.getId());
        }
        return ids;
    }
}
