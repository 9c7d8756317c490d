/*
 * Shows the jokes of one category as swipeable pages and lets the user favorite, share or copy the
 * joke on screen. onCreate reads the category from the arguments and opens the database through
 * Utils.getDatabase; the callback starts getJokes, whose onPostExecute publishes the list,
 * attaches the pager adapter, restores the saved page and keeps the favorite icon and action bar
 * title in step with the page. Each page is a PlaceholderFragment that holds only its index and
 * reads its text from the shared static list. The current page is stored per category in
 * AppPreferences under the key category + "-page".
 */
package lt.zalvanor.jokes.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;

import lt.zalvanor.jokes.R;
import lt.zalvanor.jokes.activity.MainActivity;
import lt.zalvanor.jokes.other.AssetDatabaseOpenHelper;
import lt.zalvanor.jokes.other.AsyncResponse;
import lt.zalvanor.jokes.other.Config;
import lt.zalvanor.jokes.other.Joke;
import lt.zalvanor.jokes.other.Utils;

import net.grandcentrix.tray.AppPreferences;

public class JokesFragment extends Fragment {
    private ProgressBar jokesProgressBar;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    private ImageButton moveNextImageButton;
    private ImageButton movePreviousImageButton;
    private AssetDatabaseOpenHelper db;
    private BottomNavigationView bottomNavigation;
    /**
     * Empty until onCreate reads the "category" argument. It prefixes the saved page key, and
     * saveJokePosition stores nothing while it is empty.
     */
    private String JOKES_CATEGORY = "";

    /**
     * Static so that the static PlaceholderFragment pages can read the list by index. It is shared
     * by every JokesFragment instance, stays null until the first load finishes, and is set on the
     * UI thread only by a fragment that is still added.
     */
    private static ArrayList<Joke> jokesList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments no category is known, so no database is opened, no jokes load and the
        // pager gets no adapter.
        if (getArguments() != null) {
            JOKES_CATEGORY = getArguments().getString("category");
            // Loading runs in two asynchronous steps: the database is obtained first, and getJokes
            // starts only when it is non-null, so db is set before the background query uses it.
            new Utils.getDatabase(getContext(), new AsyncResponse() {
                @Override
                public void processFinish(AssetDatabaseOpenHelper jokesDatabase) {
                    if (jokesDatabase != null) {
                        db = jokesDatabase;
                        new getJokes(JOKES_CATEGORY).execute();
                    }
                }
            }).execute();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_favorite_jokes, container, false);

        jokesProgressBar = view.findViewById(R.id.favoriteJokesProgressBar);
        // The adapter is created here but attached to the pager only when the jokes arrive in
        // getJokes.onPostExecute. It uses the child fragment manager because the pages live inside
        // this fragment.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        mViewPager = view.findViewById(R.id.container);


        movePreviousImageButton = view.findViewById(R.id.movePreviousImageButton);
        moveNextImageButton = view.findViewById(R.id.moveNextImageButton);

        movePreviousImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Stops at index 0; the next button stops at the last index, so with 10 jokes it
                // goes no further than 9.
                if (mViewPager != null && mViewPager.getCurrentItem() > 0) {
                    int previousPage = mViewPager.getCurrentItem() - 1;
                    mViewPager.setCurrentItem(previousPage);
                }
            }
        });
        moveNextImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                if (mViewPager != null && mViewPager.getCurrentItem() < (jokesList.size() - 1)) {
                    int nextPage = mViewPager.getCurrentItem() + 1;
                    mViewPager.setCurrentItem(nextPage);
                }
            }
        });

        bottomNavigation = view.findViewById(R.id.navigation);

        BottomNavigationView.OnNavigationItemSelectedListener navigationListener = new BottomNavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Until this fragment's jokes have loaded and the adapter is set, there is no joke
                // to act on, so taps are ignored.
                if (mViewPager.getAdapter() == null || jokesList.isEmpty()) {
                    return false;
                }
                // The pager position doubles as the list index, because the adapter builds page n
                // from entry n of jokesList.
                Joke joke = jokesList.get(mViewPager.getCurrentItem());
                switch (item.getItemId()) {
                    case R.id.joke_favorite:
                        // Favorite status is read from the icon now shown, not from the database.
                        // Drawables from the same resource share a ConstantState, so an identity
                        // match with the filled heart's state means the filled icon is set.
                        Drawable ivFilled = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_favorite_black_24dp, null);
                        Drawable.ConstantState filled = null;
                        if (ivFilled != null) {
                            filled = ivFilled.getConstantState();
                        }
                        Drawable ivCurrent = item.getIcon();
                        Drawable.ConstantState current = ivCurrent.getConstantState();
                        if (filled != null && current != null) {
                            // Filled icon means the joke is a favorite: remove it and show the
                            // empty heart; otherwise add it and show the filled heart, so the icon
                            // follows the last action.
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
                        // Hands the joke text to any app that accepts plain text through the
                        // system share flow.
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, joke.getJoke());
                        sendIntent.setType("text/plain");
                        startActivity(sendIntent);
                        break;
                    case R.id.joke_copy:
                        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        // The clip is labelled with the joke's category and carries only its text.
                        ClipData clip = ClipData.newPlainText(joke.getCategory(), joke.getJoke());
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(getActivity(), getResources().getString(R.string.copied), Toast.LENGTH_SHORT).show();
                        break;
                }
                // Returning false leaves the bar's selection unchanged, so the share item stays
                // checked and these entries act as buttons.
                return false;
            }
        };

        bottomNavigation.setOnNavigationItemSelectedListener(navigationListener);
        // The share item is shown as selected. The favorite item is the toggle whose icon this
        // class swaps.
        bottomNavigation.getMenu().getItem(Config.ITEM_SHARE).setChecked(true);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching fails at once unless the host context implements the empty
        // OnFragmentInteractionListener interface, so every hosting activity must declare it.
        if (!(context instanceof OnFragmentInteractionListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * Loads one category's jokes off the UI thread, then wires up the pager on the UI thread. The
     * category is captured at construction and used for the title, while the page key uses the
     * outer JOKES_CATEGORY; both hold the same value when started from onCreate.
     */
    private class getJokes extends AsyncTask<String, Integer, Boolean> {
        String category;
        ArrayList<Joke> jokes;

        getJokes(String categoryName) {
            category = categoryName;
        }
        protected Boolean doInBackground(String... params) {
            // The shared static list is set in onPostExecute, on the UI thread, and only while this
            // fragment is still added.
            jokes = db.getJokes(category);
            return true;
        }

        protected void onPostExecute(Boolean result) {
            // The fragment may have been removed while the query ran. Returning here leaves the
            // shared list and the views as they were.
            if (!isAdded()) {
                return;
            }
            jokesList = jokes;
            // mSectionsPagerAdapter is set in onCreateView. If the view does not exist yet, the
            // list is still stored but the pager is not set up.
            if (mSectionsPagerAdapter != null) {
                if (jokesProgressBar != null) {
                    jokesProgressBar.setVisibility(View.GONE);
                }

                try {
                    mViewPager.setAdapter(mSectionsPagerAdapter);

                    if (bottomNavigation != null && jokesList != null && jokesList.size() > 0) {
                        // The favorite item is disabled while its icon is swapped and re-enabled
                        // afterwards. The first joke's icon is set here because the page listener
                        // is added only below and does not fire for the initial page 0.
                        bottomNavigation.getMenu().getItem(Config.ITEM_FAVORITE).setEnabled(false);
                        if (db.jokeIsFavorite(jokesList.get(0).getId()))
                            bottomNavigation.getMenu().getItem(Config.ITEM_FAVORITE).setIcon(R.drawable.ic_favorite_black_24dp);
                        else
                            bottomNavigation.getMenu().getItem(Config.ITEM_FAVORITE).setIcon(R.drawable.ic_favorite_border_black_24dp);
                        bottomNavigation.getMenu().getItem(Config.ITEM_FAVORITE).setEnabled(true);

                        if (movePreviousImageButton != null && moveNextImageButton != null) {
                            movePreviousImageButton.setVisibility(View.VISIBLE);
                            moveNextImageButton.setVisibility(View.VISIBLE);
                        }
                    }
                    // Each page change reads the favorite status from the database, saves the
                    // position and updates the title. For example, position 4 of 12 jokes in
                    // category X gives "X | 5/12".
                    mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageSelected(int position) {
                            if (bottomNavigation != null && jokesList != null && jokesList.size() > position) {
                                bottomNavigation.getMenu().getItem(Config.ITEM_FAVORITE).setEnabled(false);
                                if (db.jokeIsFavorite(jokesList.get(position).getId()))
                                    bottomNavigation.getMenu().getItem(Config.ITEM_FAVORITE).setIcon(R.drawable.ic_favorite_black_24dp);
                                else
                                    bottomNavigation.getMenu().getItem(Config.ITEM_FAVORITE).setIcon(R.drawable.ic_favorite_border_black_24dp);
                                bottomNavigation.getMenu().getItem(Config.ITEM_FAVORITE).setEnabled(true);

                                saveJokePosition(position);
                                ActionBar supportActionBar = ((MainActivity) getActivity()).getSupportActionBar();
                                if (supportActionBar != null)
                                    supportActionBar.setTitle(category + " | " + (position+1) + "/" + jokesList.size());
                            }
                        }

                        @Override
                        public void onPageScrolled(int i, float v, int i2) { }

                        @Override
                        public void onPageScrollStateChanged(int i)  { }
                    });

                    AppPreferences appPreferences = new AppPreferences(getContext());
                    // Restores the last page saved for this category, defaulting to 0. The
                    // listener is already attached, so for a page above 0, setCurrentItem runs
                    // onPageSelected, which sets that joke's icon and saves the page again.
                    int page = appPreferences.getInt(JOKES_CATEGORY + "-page", 0);

                    mViewPager.setCurrentItem(page);

                    // The title is also set here because onPageSelected does not run when the
                    // restored page is 0.
                    ActionBar supportActionBar = ((MainActivity) getActivity()).getSupportActionBar();
                    if (supportActionBar != null)
                        supportActionBar.setTitle(category + " | " + (page+1) + "/" + jokesList.size());
                } catch (IllegalArgumentException | NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Stores the page index under the same "<category>-page" key that onPostExecute reads. Each
     * call creates its own AppPreferences for the fragment's context.
     */
    private void saveJokePosition(int position) {
        if (!JOKES_CATEGORY.isEmpty()) {
            AppPreferences appPreferences = new AppPreferences(getContext());
            appPreferences.put(JOKES_CATEGORY + "-page", position);
        }
    }

    /**
     * The page count follows the static list, so it is 0 until the list loads.
     * FragmentStatePagerAdapter keeps only nearby pages as fragments and saves the state of the
     * rest.
     */
    private class SectionsPagerAdapter extends FragmentStatePagerAdapter {
        SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            return PlaceholderFragment.newInstance(position);
        }
        @Override
        public int getCount() {
            return jokesList != null ? jokesList.size() : 0;
        }
    }

    /**
     * Static, so the system can recreate it through its no-argument constructor. Its only state is
     * the index that newInstance puts in its arguments.
     */
    public static class PlaceholderFragment extends Fragment {
        private static final String ARG_SECTION_NUMBER = "section_number";

        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_joke, container, false);
            int p = getArguments().getInt(ARG_SECTION_NUMBER);
            TextView jokeTextView = rootView.findViewById(R.id.jokeTextView);
            // If the list is missing or shorter than the index, the page keeps the layout's
            // default text.
            if (jokesList != null && jokesList.size() > p) {
                jokeTextView.setText(Utils.replaceString(jokesList.get(p).getJoke()));

                // The Lato font is loaded from the app's assets for each page that shows a joke.
                jokeTextView.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Lato-Regular.ttf"));
            }
            return rootView;
        }
    }

    /**
     * An empty interface. onAttach requires the host context to implement it.
     */
    public interface OnFragmentInteractionListener {
    }
}
