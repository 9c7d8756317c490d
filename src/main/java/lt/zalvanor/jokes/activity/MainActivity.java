/*
 * Every screen is a new fragment put into the single frame by showFragment, which also sets the
 * action bar title from a string resource. The categories screen is added only on a fresh start,
 * the options menu maps each of its three items to one screen, and back goes through the same
 * method when a fragment is found under the tag JOKES_LIST. No transaction here is added to the
 * back stack, so back never returns to an earlier screen through the fragment manager.
 */
package lt.zalvanor.jokes.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import lt.zalvanor.jokes.R;
import lt.zalvanor.jokes.fragment.FavoriteJokesFragment;
import lt.zalvanor.jokes.fragment.JokesCategoriesFragment;
import lt.zalvanor.jokes.fragment.JokesFragment;
import lt.zalvanor.jokes.fragment.RandomJokeFragment;

/**
 * Hosts the screens in the frame R.id.frame; the options menu switches between the categories,
 * the random joke and the favorites.
 */
public class MainActivity extends AppCompatActivity implements JokesCategoriesFragment.OnFragmentInteractionListener,
        JokesFragment.OnFragmentInteractionListener, FavoriteJokesFragment.OnFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Only on a fresh start: after a recreation the fragment manager restores the shown
        // fragment, and replacing it here would drop the user back on the categories.
        if (savedInstanceState == null) {
            showFragment(new JokesCategoriesFragment(), R.string.categories);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true is what makes the inflated menu appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each known item builds a new fragment, so a screen always starts from its initial state;
        // any other id goes to the superclass.
        switch (item.getItemId()) {
            case R.id.nav_categories:
                showFragment(new JokesCategoriesFragment(), R.string.categories);
                return true;
            case R.id.nav_random_joke:
                showFragment(new RandomJokeFragment(), R.string.random_joke);
                return true;
            case R.id.nav_favorites:
                showFragment(new FavoriteJokesFragment(), R.string.favorites);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // A category's jokes go back to the categories; any other screen backs out as usual.
        if (getSupportFragmentManager().findFragmentByTag("JOKES_LIST") != null) {
            // A new categories fragment replaces the joke list, so this back press never closes
            // the activity.
            showFragment(new JokesCategoriesFragment(), R.string.categories);
        } else {
            super.onBackPressed();
        }
    }

    private void showFragment(Fragment fragment, int titleId) {
        // The transaction is committed asynchronously, so the fragment is not yet attached when
        // this returns; replace drops whatever the frame held.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame, fragment).commit();

        ActionBar bar = getSupportActionBar();
        // The action bar can be absent, depending on the theme, so the title is set only when one
        // exists.
        if (bar != null) {
            bar.setTitle(titleId);
        }
    }
}
