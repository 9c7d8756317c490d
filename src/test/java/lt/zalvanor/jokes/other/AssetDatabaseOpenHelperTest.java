package lt.zalvanor.jokes.other;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/**
 * Checks two rules of the jokes database helper under Robolectric: random picks skip hidden
 * categories, and favorites behave as a set listed by joke id.
 */
@RunWith(RobolectricTestRunner.class)
public class AssetDatabaseOpenHelperTest {
    private final AssetDatabaseOpenHelper db = new AssetDatabaseOpenHelper(RuntimeEnvironment.getApplication());

    @Test
    public void randomJokeNeverComesFromAHiddenCategory() {
        // Fifty draws, because one draw passing proves little about a random pick.
        for (int i = 0; i < 50; i++) {
            assertNotEquals("Alcohol", db.getRandomJoke().getCategory());
        }
    }

    @Test
    public void addingAFavoriteTwiceKeepsOneRow() {
        db.addFavorite(5);
        db.addFavorite(5);
        db.addFavorite(2);
        List<Integer> ids = new ArrayList<>();
        for (Joke joke : db.getFavoriteJokes()) {
            ids.add(joke.getId());
        }
        // Adding 5 twice keeps one row, and the list comes back in ascending id order, not in the
        // order the favorites were added.
        assertEquals(Arrays.asList(2, 5), ids);
    }
}
