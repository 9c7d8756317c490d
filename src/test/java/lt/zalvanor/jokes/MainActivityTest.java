/*
 * Robolectric tests that start MainActivity for each test and reach every screen as a user would:
 * by grid item clicks, bottom menu clicks and view taps. After each such step the tests check the
 * action bar title, the shown joke text, the heart icon, toasts, the clipboard and started
 * intents. Each navigation helper waits on loaded(), so no check runs while a progress bar shows
 * or before the pager's current page has a view. The activity and db fields are rebuilt in start()
 * for each test. The expected titles, texts and ids assume the bundled database: Animals holds
 * three jokes and Doctors holds two.
 */
package lt.zalvanor.jokes;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import lt.zalvanor.jokes.activity.MainActivity;
import lt.zalvanor.jokes.fragment.FavoriteJokesFragment;
import lt.zalvanor.jokes.fragment.JokesCategoriesFragment;
import lt.zalvanor.jokes.fragment.JokesFragment;
import lt.zalvanor.jokes.fragment.RandomJokeFragment;
import lt.zalvanor.jokes.other.AssetDatabaseOpenHelper;
import lt.zalvanor.jokes.other.Joke;
import lt.zalvanor.jokes.other.Utils;

import static lt.zalvanor.jokes.AppHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each screen and action of the app, driven from MainActivity the way a user reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The first three Animals jokes as the screen shows them, in page order. They are compared
     * directly with TextView text, so the line breaks must match exactly.
     */
    private static final String CAT_JOKE = "Why did the cat sit on the laptop? To keep an eye on the mouse.";
    private static final String DOG_JOKE = "A dog walks into a bakery and asks:\n\"Do you have any bones?\"\nThe baker says:\n\"Only the funny kind.\"";
    private static final String FISH_JOKE = "Two fish are in a tank. One says to the other:\n\n\"Do you know how to drive this thing?\"";

    private MainActivity activity;
    /**
     * A second helper on the activity's database. Tests use it to read favorites the app wrote,
     * such as jokeIsFavorite(1) after a tap, and to seed favorites before opening a screen.
     */
    private AssetDatabaseOpenHelper db;

    @Before
    public void start() {
        // setup() runs create, start and resume, so the categories fragment is attached before the
        // wait below.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        db = new AssetDatabaseOpenHelper(activity);
        // Blocks until the categories grid has loaded, because every test begins by reading or
        // clicking it.
        idleUntil(this::loaded);
    }

    @Test
    public void startsOnTheCategories() {
        assertTrue(shownFragment() instanceof JokesCategoriesFragment);
        assertEquals("Categories", title());
    }

    @Test
    public void categoriesShowEachVisibleCategoryWithItsFontAndPicture() {
        // Only these three categories are expected; any other category in the data, such as
        // Alcohol, must not appear in the grid.
        GridView grid = activity.findViewById(R.id.categoriesGridView);
        String[] expected = {"Animals", "Doctors", "School"};
        assertEquals(expected.length, grid.getCount());
        for (int i = 0; i < expected.length; i++) {
            TextView name = grid.getChildAt(i).findViewById(R.id.catNameTextView);
            ImageView picture = grid.getChildAt(i).findViewById(R.id.categoryImageView);
            assertEquals(expected[i], name.getText().toString());
            assertNotEquals(Typeface.DEFAULT, name.getTypeface());
            // The picture is derived from the position: position 0 expects drawable cat_en_1,
            // position 2 expects cat_en_3.
            int resId = activity.getResources().getIdentifier("cat_en_" + (i + 1), "drawable", activity.getPackageName());
            assertEquals(resId, shadowOf(picture.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void categoryJokesPageWithinTheEndsAndReopenOnTheSavedPage() {
        openCategory(0);
        assertEquals("Animals | 1/3", title());
        assertEquals(CAT_JOKE, shownText());

        // On page 1, previous leaves the title at 1/3; the pager does not wrap around.
        tap(R.id.movePreviousImageButton);
        assertEquals("Animals | 1/3", title());
        tap(R.id.moveNextImageButton);
        assertEquals("Animals | 2/3", title());
        assertEquals(DOG_JOKE, shownText());
        // From page 2, the first next reaches 3/3 and the second finds no page beyond it, so the
        // title stays 3/3.
        tap(R.id.moveNextImageButton);
        tap(R.id.moveNextImageButton);
        assertEquals("Animals | 3/3", title());

        // Visiting Doctors in between shows that each category keeps its own saved page: Animals
        // reopens on 3/3 rather than 1/1.
        menu(R.id.nav_categories);
        openCategory(1);
        assertEquals("Doctors | 1/2", title());
        menu(R.id.nav_categories);
        openCategory(0);
        assertEquals("Animals | 3/3", title());
        assertEquals(FISH_JOKE, shownText());
    }

    @Test
    public void heartAddsAndRemovesTheFavorite() {
        openCategory(0);
        tap(R.id.joke_favorite);
        assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast());
        assertHeart(true);
        // Id 1 is the first Animals joke, the one on the shown page.
        assertTrue(db.jokeIsFavorite(1));
        // The heart follows the shown page: page 2 is not a favorite, and going back to page 1
        // fills the heart again.
        tap(R.id.moveNextImageButton);
        assertHeart(false);
        tap(R.id.movePreviousImageButton);
        assertHeart(true);
        tap(R.id.joke_favorite);
        assertEquals("Removed from favorites", ShadowToast.getTextOfLatestToast());
        assertHeart(false);
        assertFalse(db.jokeIsFavorite(1));

        menu(R.id.nav_random_joke);
        // The random draw is not fixed, so its id is found by matching the shown text against the
        // database.
        int id = shownJoke().getId();
        tap(R.id.joke_favorite);
        assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast());
        assertHeart(true);
        assertTrue(db.jokeIsFavorite(id));
        tap(R.id.joke_favorite);
        assertEquals("Removed from favorites", ShadowToast.getTextOfLatestToast());
        assertHeart(false);
        assertFalse(db.jokeIsFavorite(id));
    }

    @Test
    public void shareSendsTheShownJoke() {
        onEachJokeScreen(() -> {
            tap(R.id.joke_share);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, intent.getAction());
            assertEquals("text/plain", intent.getType());
            // The shared text is the joke's database text, found through shownJoke, and not the
            // TextView's text.
            assertEquals(shownJoke().getJoke(), intent.getStringExtra(Intent.EXTRA_TEXT));
        });
    }

    @Test
    public void copyPutsTheShownJokeOnTheClipboard() {
        onEachJokeScreen(() -> {
            tap(R.id.joke_copy);
            ClipData clip = activity.getSystemService(ClipboardManager.class).getPrimaryClip();
            Joke joke = shownJoke();
            // The clip is labelled with the joke's category name.
            assertEquals(joke.getCategory(), clip.getDescription().getLabel().toString());
            assertEquals(joke.getJoke(), clip.getItemAt(0).getText().toString());
            assertEquals("Copied", ShadowToast.getTextOfLatestToast());
        });
    }

    @Test
    public void barIgnoresTapsUntilTheJokeHasLoaded() {
        // A no-op executor swallows every AsyncTask, so no joke ever finishes loading on any of
        // the screens below.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        GridView grid = activity.findViewById(R.id.categoriesGridView);
        grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
        // A value of 0 stands for the category jokes screen, which the grid click above has
        // already opened, so no menu click is needed for it.
        for (int screen : new int[]{0, R.id.nav_random_joke, R.id.nav_favorites}) {
            if (screen != 0) {
                shadowOf(activity).clickMenuItem(screen);
            }
            // Idling runs only main-thread messages; the swallowed background loads still never
            // run.
            shadowOf(Looper.getMainLooper()).idle();
            tap(R.id.joke_share);
            tap(R.id.joke_copy);
            tap(R.id.joke_favorite);
        }
        // Nothing was shared, copied, toasted or saved on any screen, so the bar ignored every tap
        // made before loading finished.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.getSystemService(ClipboardManager.class).hasPrimaryClip());
        assertNull(ShadowToast.getLatestToast());
        assertTrue(db.getFavoriteJokes().isEmpty());
    }

    @Test
    public void randomJokeShowsItsHeartAndDrawsAnother() {
        // With every joke a favorite, the heart must be filled whichever joke the random draw
        // picks.
        for (Joke joke : db.getJokes()) {
            db.addFavorite(joke.getId());
        }
        menu(R.id.nav_random_joke);
        String first = shownText();
        // The first draw must not come from Alcohol, a category the grid does not list.
        assertFalse(shownJoke().getCategory().equals("Alcohol"));
        assertHeart(true);

        TextView text = activity.findViewById(R.id.randomJokeTextView);
        // A draw may repeat the same joke, so up to 30 redraws are tried until the text changes.
        // Clearing the text first makes the wait below stop only once the new joke arrives, not on
        // the old one.
        for (int i = 0; i < 30 && text.getText().toString().equals(first); i++) {
            text.setText("");
            tap(R.id.randomizeJoke);
            idleUntil(() -> text.length() > 0);
        }
        assertNotEquals(first, shownText());
        assertHeart(true);
    }

    @Test
    public void favoritesListAndRemoveDownToTheEmptyMessage() {
        menu(R.id.nav_favorites);
        assertEmptyFavorites();

        menu(R.id.nav_categories);
        openCategory(0);
        // Marks the first three Animals jokes as favorites; the dog joke has id 2, as checked
        // below.
        tap(R.id.joke_favorite);
        tap(R.id.moveNextImageButton);
        tap(R.id.joke_favorite);
        tap(R.id.moveNextImageButton);
        tap(R.id.joke_favorite);

        menu(R.id.nav_favorites);
        // Favorites are listed in the same order as in the category.
        assertEquals("Favorites | 1/3", title());
        assertEquals(CAT_JOKE, shownText());
        tap(R.id.moveNextImageButton);
        assertEquals("Favorites | 2/3", title());
        assertEquals(DOG_JOKE, shownText());
        // Out to the last page and back, so the first page is built again.
        tap(R.id.moveNextImageButton);
        tap(R.id.movePreviousImageButton);

        // Records each view taken out of the pager, to find which page was dropped when a favorite
        // is removed.
        ArrayList<View> removed = new ArrayList<>();
        ((ViewGroup) activity.findViewById(R.id.container)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            public void onChildViewAdded(View parent, View child) { }

            public void onChildViewRemoved(View parent, View child) {
                removed.add(child);
            }
        });
        tap(R.id.joke_favorite);
        assertEquals("Removed from favorites", ShadowToast.getTextOfLatestToast());
        // The shown page's own view is the one taken out of the pager before the pages are rebuilt.
        assertEquals(DOG_JOKE, ((TextView) removed.get(0).findViewById(R.id.jokeTextView)).getText().toString());
        // After removing page 2 of 3, the pager stays on position 2, which now holds the fish
        // joke, and the total drops to 2.
        assertEquals("Favorites | 2/2", title());
        assertEquals(FISH_JOKE, shownText());
        assertFalse(db.jokeIsFavorite(2));

        tap(R.id.joke_favorite);
        // Removing the last page steps back to the remaining cat joke, which becomes 1/1.
        assertEquals("Favorites | 1/1", title());
        assertEquals(CAT_JOKE, shownText());
        tap(R.id.joke_favorite);
        // Removing the only favorite leaves the empty message in place of the pager.
        assertEmptyFavorites();
        assertTrue(db.getFavoriteJokes().isEmpty());
    }

    @Test
    public void menuReachesEachScreenAndBackLeavesACategory() {
        menu(R.id.nav_random_joke);
        assertTrue(shownFragment() instanceof RandomJokeFragment);
        assertEquals("Random joke", title());
        menu(R.id.nav_favorites);
        assertTrue(shownFragment() instanceof FavoriteJokesFragment);
        menu(R.id.nav_categories);
        assertTrue(shownFragment() instanceof JokesCategoriesFragment);

        openCategory(2);
        assertTrue(shownFragment() instanceof JokesFragment);
        // Back from a category's jokes returns to the grid, and the title is reset to Categories.
        activity.onBackPressed();
        idleUntil(this::loaded);
        assertTrue(shownFragment() instanceof JokesCategoriesFragment);
        assertEquals("Categories", title());
    }

    /**
     * Runs the check on a category's first joke, then, with that joke a favorite, on the
     * favorites and on the random joke.
     */
    private void onEachJokeScreen(Runnable check) {
        // The tap after the first check makes that joke a favorite, so the favorites screen has a
        // page to check.
        openCategory(0);
        check.run();
        tap(R.id.joke_favorite);
        menu(R.id.nav_favorites);
        check.run();
        menu(R.id.nav_random_joke);
        check.run();
    }

    /**
     * With no favorites, the message shows and each item of the joke action bar is disabled,
     * because there is no joke to share, copy or favorite.
     */
    private void assertEmptyFavorites() {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noFavoriteJokesTextView).getVisibility());
        Menu bar = ((BottomNavigationView) activity.findViewById(R.id.navigation)).getMenu();
        for (int i = 0; i < bar.size(); i++) {
            assertFalse(bar.getItem(i).isEnabled());
        }
        assertEquals("Favorites", title());
    }

    /**
     * Tells the filled heart from the outlined one by the drawable resource the icon was created
     * from.
     */
    private void assertHeart(boolean favorite) {
        BottomNavigationView bar = activity.findViewById(R.id.navigation);
        int expected = favorite ? R.drawable.ic_favorite_black_24dp : R.drawable.ic_favorite_border_black_24dp;
        assertEquals(expected, shadowOf(bar.getMenu().findItem(R.id.joke_favorite).getIcon()).getCreatedFromResId());
    }

    /**
     * Clicks the grid's child view at that position, so the grid must already be laid out with
     * that child.
     */
    private void openCategory(int position) {
        GridView grid = activity.findViewById(R.id.categoriesGridView);
        grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
        idleUntil(this::loaded);
    }

    private void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        idleUntil(this::loaded);
    }

    /**
     * Does not wait for loaded(): a tap's effects only need the main-thread messages it posted to
     * run.
     */
    private void tap(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * True once the screen shown has loaded: no progress bar shows, and a pager shows its page.
     */
    private boolean loaded() {
        // A progress bar that is not in the current layout is null, and it does not block loading.
        for (int id : new int[]{R.id.categoriesLoadingProgressBar, R.id.favoriteJokesProgressBar, R.id.randomJokeProgressBar}) {
            View progress = activity.findViewById(id);
            if (progress != null && progress.getVisibility() == View.VISIBLE) {
                return false;
            }
        }
        ViewPager pager = activity.findViewById(R.id.container);
        // The screen counts as loaded when there is no pager, no adapter, or an empty list, as
        // with the empty favorites screen; otherwise the current page must already have its view.
        return pager == null || pager.getAdapter() == null || pager.getAdapter().getCount() == 0 || currentPage(pager) != null;
    }

    private TextView currentPage(ViewPager pager) {
        // Gets the page fragment at the pager's current position; its view is null until the pager
        // has attached it.
        Fragment page = (Fragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, pager.getCurrentItem());
        return page.getView() == null ? null : page.getView().findViewById(R.id.jokeTextView);
    }

    private String shownText() {
        TextView random = activity.findViewById(R.id.randomJokeTextView);
        // The random joke screen has its own TextView; every other joke screen shows its text in
        // the pager's current page.
        return (random != null ? random : currentPage(activity.findViewById(R.id.container))).getText().toString();
    }

    /**
     * The database's joke whose text the screen shows.
     */
    private Joke shownJoke() {
        // The database text goes through Utils.replaceString before comparing, because the screen
        // shows that converted form. The first matching joke in getJokes order is returned.
        String text = shownText();
        for (Joke joke : db.getJokes()) {
            if (Utils.replaceString(joke.getJoke()).equals(text)) {
                return joke;
            }
        }
        throw new AssertionError("No joke shows " + text);
    }

    private Fragment shownFragment() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    private String title() {
        // A null title becomes the string "null", which fails any title assertion.
        return String.valueOf(activity.getSupportActionBar().getTitle());
    }
}
