/*
 * Shows one random joke at a time, with a button to draw another and a bottom bar to favorite,
 * share or copy it. onCreate obtains the database asynchronously, and its callback runs
 * getAndSetRandomJoke; the button runs the task again once db is set. The task fetches a joke and
 * its favorite status in the background. Then, on the UI thread, it stores the joke in the joke
 * field, sets the heart icon and reveals the text, button and scroll view. The bar actions all use
 * the joke field, so they wait until the first joke arrives.
 */
package lt.zalvanor.jokes.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import lt.zalvanor.jokes.R;
import lt.zalvanor.jokes.other.AssetDatabaseOpenHelper;
import lt.zalvanor.jokes.other.AsyncResponse;
import lt.zalvanor.jokes.other.Config;
import lt.zalvanor.jokes.other.Joke;
import lt.zalvanor.jokes.other.Utils;

public class RandomJokeFragment extends Fragment {
    private Button randomJokeButton;
    private TextView randomJokeTextView;
    private ProgressBar randomJokeProgressBar;
    private ScrollView randomJokeScrollView;
    private AssetDatabaseOpenHelper db;
    /**
     * Null until the first task finishes; replaced only in onPostExecute.
     */
    private Joke joke = null;
    private BottomNavigationView bottomNavigation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // db is set only in this callback, and the first joke loads right after it, so the
        // progress bar stays until both steps finish.
        new Utils.getDatabase(getContext(), new AsyncResponse() {
            @Override
            public void processFinish(AssetDatabaseOpenHelper jokesDatabase) {
                if (jokesDatabase != null) {
                    db = jokesDatabase;
                    new getAndSetRandomJoke().execute();
                }
            }
        }).execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_random_joke, container, false);
        randomJokeButton = view.findViewById(R.id.randomizeJoke);
        randomJokeTextView = view.findViewById(R.id.randomJokeTextView);
        bottomNavigation = view.findViewById(R.id.navigation);
        randomJokeProgressBar = view.findViewById(R.id.randomJokeProgressBar);
        randomJokeScrollView = view.findViewById(R.id.randomJokeScrollView);

        BottomNavigationView.OnNavigationItemSelectedListener navigationListener = new BottomNavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Until the first joke has loaded there is no joke to act on, so taps are ignored.
                if (joke == null) {
                    return false;
                }
                switch (item.getItemId()) {
                    case R.id.joke_favorite:
                        // The icon test works as in the jokes pager: when the shown icon's
                        // ConstantState is the filled heart's, the joke is a favorite and this tap
                        // removes it.
                        Drawable ivFilled = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_favorite_black_24dp, null);
                        Drawable.ConstantState filled = null;
                        if (ivFilled != null) {
                            filled = ivFilled.getConstantState();
                        }
                        Drawable ivCurrent = item.getIcon();
                        Drawable.ConstantState current = ivCurrent.getConstantState();
                        if (filled != null && current != null) {
                            if (current == filled) {
                                db.removeFavorite(joke.getId());
                                Toast.makeText(getActivity(), getResources().getString(R.string.removed_from_favs), Toast.LENGTH_SHORT).show();
                                bottomNavigation.getMenu().getItem(Config.ITEM_FAVORITE).setIcon(R.drawable.ic_favorite_border_black_24dp);
                            }
                            else {
                                db.addFavorite(joke.getId());
                                Toast.makeText(getActivity(), getResources().getString(R.string.added_to_favs), Toast.LENGTH_SHORT).show();
                                bottomNavigation.getMenu().getItem(Config.ITEM_FAVORITE).setIcon(R.drawable.ic_favorite_black_24dp);
                            }
                        }
                        break;
                    case R.id.joke_share:
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, joke.getJoke());
                        sendIntent.setType("text/plain");
                        startActivity(sendIntent);
                        break;
                    case R.id.joke_copy:
                        // The clipboard service comes from the activity. When the fragment is
                        // detached, nothing is copied and no toast appears.
                        if (getActivity() != null) {
                            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText(joke.getCategory(), joke.getJoke());
                            if (clipboard != null) {
                                clipboard.setPrimaryClip(clip);
                            }
                            Toast.makeText(getActivity(), getResources().getString(R.string.copied), Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
                // Returning false keeps the share item checked, so these entries act as plain
                // buttons.
                return false;
            }
        };

        bottomNavigation.setOnNavigationItemSelectedListener(navigationListener);
        // The share item is shown as selected, and the favorite item's icon is swapped by this
        // class.
        bottomNavigation.getMenu().getItem(Config.ITEM_SHARE).setChecked(true);

        randomJokeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks before the database arrives do nothing. Each click starts a new task, and
                // whichever task finishes last sets the joke that is shown.
                if (db != null) {
                    new getAndSetRandomJoke().execute();
                }
            }
        });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public interface OnFragmentInteractionListener {
    }

    private class getAndSetRandomJoke extends AsyncTask<String, Integer, Boolean> {
        Joke randomJoke;

        protected Boolean doInBackground(String... params) {
            // The field is replaced in onPostExecute, together with the icon and the text, so bar
            // actions refer to the joke that is shown.
            randomJoke = db.getRandomJoke();
            // The favorite lookup becomes the task result, so onPostExecute sets the heart without
            // another query on the UI thread.
            return db.jokeIsFavorite(randomJoke.getId());
        }

        protected void onPostExecute(Boolean isJokeFavorite) {
            // If the fragment was removed in the meantime, the fetched joke is dropped and the
            // field keeps its old value.
            if (!isAdded()) return;
            joke = randomJoke;
            try {
                if (isJokeFavorite)
                    bottomNavigation.getMenu().getItem(Config.ITEM_FAVORITE).setIcon(R.drawable.ic_favorite_black_24dp);
                else
                    bottomNavigation.getMenu().getItem(Config.ITEM_FAVORITE).setIcon(R.drawable.ic_favorite_border_black_24dp);

                // These changes reveal the content after the first load; later loads repeat them
                // with no visible change.
                if (randomJokeProgressBar != null) {
                    randomJokeProgressBar.setVisibility(View.GONE);
                }

                if (randomJokeScrollView != null) {
                    randomJokeScrollView.setVisibility(View.VISIBLE);
                }

                if (randomJokeButton != null) {
                    randomJokeButton.setVisibility(View.VISIBLE);
                }
                if (randomJokeTextView != null) {
                    // The text passes through Utils.replaceString before it is shown; sharing and
                    // copying use the raw joke text.
                    randomJokeTextView.setText(Utils.replaceString(joke.getJoke()));
                }

            }
            catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }
}
