/*
 * Shows the user's favorite jokes one per page in a ViewPager, with arrow buttons to step between
 * pages and a bottom navigation bar to share, copy or remove the joke on screen. onCreate opens
 * the database through Utils.getDatabase, whose callback starts getFavoriteJokes; that task fills
 * the static favoriteJokes list in the background, then on the main thread attaches the adapter,
 * shows either the empty message or the arrows, and sets the action bar title to position/count.
 * Each page is a PlaceholderFragment that reads its joke from favoriteJokes by index and registers
 * its root view in pagerViews. Removing a favorite deletes it from the database, from
 * favoriteJokes and from pagerViews at the same index, then makes the adapter rebuild every page.
 */
package lt.zalvanor.jokes.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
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

public class FavoriteJokesFragment extends Fragment {

    /**
     * Replaced on each onCreateView; the load task attaches it to mViewPager only if it is
     * non-null.
     */
    private static SectionsPagerAdapter mSectionsPagerAdapter;

    private ViewPager mViewPager;
    /**
     * Static so the static PlaceholderFragment pages can register their root views here. Index i
     * must stay the view of favoriteJokes entry i, because removal drops the same index from both
     * lists. Cleared on detach, so no views outlive the screen.
     */
    private static ArrayList<View> pagerViews = new ArrayList<>();
    private AssetDatabaseOpenHelper db;
    /**
     * Null until the first load finishes; static so the static PlaceholderFragment pages can read
     * their joke from it by index.
     */
    private static ArrayList<Joke> favoriteJokes;
    private ProgressBar favoriteJokesProgressBar;
    private TextView noFavoriteJokesTextView;
    private ImageButton movePreviousImageButton;
    private ImageButton moveNextImageButton;
    private BottomNavigationView bottomNavigation;

    public FavoriteJokesFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Context ctx = getContext();

        // The database opens asynchronously and only a non-null helper is kept, so db is always
        // set before getFavoriteJokes runs its background query.
        Utils.getDatabase task = new Utils.getDatabase(ctx, new AsyncResponse() {
            @Override
            public void processFinish(AssetDatabaseOpenHelper result) {
                if (result != null) {
                    db = result;
                    new getFavoriteJokes().execute();
                }
            }
        });

        task.execute();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_favorite_jokes, container, false);

        favoriteJokesProgressBar = view.findViewById(R.id.favoriteJokesProgressBar);
        noFavoriteJokesTextView = view.findViewById(R.id.noFavoriteJokesTextView);

        // Built here but attached to the pager only in getFavoriteJokes.onPostExecute; until then
        // the pager has no adapter, which the navigation handler uses to tell that nothing has
        // loaded.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());

        mViewPager = view.findViewById(R.id.container);

        movePreviousImageButton = view.findViewById(R.id.movePreviousImageButton);
        moveNextImageButton = view.findViewById(R.id.moveNextImageButton);

        movePreviousImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at the first page; setCurrentItem fires onPageSelected once the listener
                // is registered, which updates the title.
                if (mViewPager != null && mViewPager.getCurrentItem() > 0) {
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
                }
            }
        });

        moveNextImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The last valid index is size - 1, so with 3 jokes this button moves forward only
                // from pages 0 and 1.
                if (mViewPager != null && mViewPager.getCurrentItem() < favoriteJokes.size() - 1) {
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                }
            }
        });

        // bottom navigation menu
        bottomNavigation = view.findViewById(R.id.navigation);

        BottomNavigationView.OnNavigationItemSelectedListener navListener = new BottomNavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Until the favorites have loaded and the adapter is set, there is no joke to act
                // on, so taps are ignored.
                if (mViewPager.getAdapter() == null) {
                    return false;
                }
                switch (item.getItemId()) {
                    case R.id.joke_share:
                        int position1 = mViewPager.getCurrentItem();
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, favoriteJokes.get(position1).getJoke());
                        sendIntent.setType("text/plain");
                        startActivity(sendIntent);
                        break;

                    case R.id.joke_favorite:
                        // With nothing left to remove, the favorite action only puts the screen
                        // into its empty state and disables the favorite, share and copy items.
                        if (pagerViews.size() == 0 || favoriteJokes.size() == 0) {
                            item.setIcon(R.drawable.ic_favorite_border_black_24dp);
                            item.setEnabled(false);
                            bottomNavigation.getMenu().getItem(Config.ITEM_SHARE).setEnabled(false);
                            bottomNavigation.getMenu().getItem(Config.ITEM_COPY).setEnabled(false);
                            noFavoriteJokesTextView.setVisibility(View.VISIBLE);
                            moveNextImageButton.setVisibility(View.GONE);
                            movePreviousImageButton.setVisibility(View.GONE);

                        } else {
                            int position2 = mViewPager.getCurrentItem();
                            // The joke's id is read before the entry leaves the list, and the same
                            // index is dropped from favoriteJokes and pagerViews so that index i
                            // still means page i in both.
                            db.removeFavorite(favoriteJokes.get(position2).getId());
                            favoriteJokes.remove(position2);
                            mViewPager.removeView(pagerViews.get(position2));
                            pagerViews.remove(position2);
                            // Because getItemPosition returns POSITION_NONE, every page is rebuilt
                            // and rereads favoriteJokes by its index; removing page 1 of 3 makes
                            // the former page 2 reappear as page 1.
                            mSectionsPagerAdapter.notifyDataSetChanged();

                            Toast.makeText(getActivity(), getResources().getString(R.string.removed_from_favs), Toast.LENGTH_SHORT).show();

                            // If that was the last favorite, the screen switches to the same empty
                            // state as the branch above.
                            if (pagerViews.size() == 0 || favoriteJokes.size() == 0) {
                                item.setIcon(R.drawable.ic_favorite_border_black_24dp);
                                item.setEnabled(false);
                                bottomNavigation.getMenu().getItem(Config.ITEM_SHARE).setEnabled(false);
                                bottomNavigation.getMenu().getItem(Config.ITEM_COPY).setEnabled(false);
                                noFavoriteJokesTextView.setVisibility(View.VISIBLE);
                                moveNextImageButton.setVisibility(View.GONE);
                                movePreviousImageButton.setVisibility(View.GONE);
                            }

                        }

                        if (getActivity() != null) {

                            ActionBar bar = ((MainActivity)getActivity()).getSupportActionBar();
                            if (bar != null) {
                                // When jokes remain, the title shows the 1-based position and the
                                // new count: staying on item 0 after removing one of 3 jokes gives
                                // the suffix " | 1/2".
                                if (pagerViews.size() == 0 || favoriteJokes.size() == 0) {
                                    bar.setTitle(getResources().getString(R.string.favorites));
                                }
                                else {
                                    bar.setTitle(getResources().getString(R.string.favorites) + " | " + (mViewPager.getCurrentItem()+1) + "/" + favoriteJokes.size());
                                }
                            }
                        }

                        break;

                    case R.id.joke_copy:
                        int position3 = mViewPager.getCurrentItem();
                        if (getActivity() != null) {
                            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                            // The clip is labelled with the joke's category and holds the raw joke
                            // text, not the Utils.replaceString form shown on the page; sharing
                            // likewise sends the raw text.
                            ClipData clip = ClipData.newPlainText(favoriteJokes.get(position3).getCategory(), favoriteJokes.get(position3).getJoke());

                            if (clipboard != null) {
                                clipboard.setPrimaryClip(clip);
                            }

                            Toast.makeText(getActivity(), getResources().getString(R.string.copied), Toast.LENGTH_SHORT).show();
                        }
                        break;

                }


                // Returns false in every case, so a tap never leaves its item shown as selected.
                return false;
            }
        };

        // The favorite icon starts filled since every joke on this screen is a favorite; the
        // handler switches it to the border icon only once the list is empty.
        bottomNavigation.getMenu().getItem(Config.ITEM_FAVORITE).setIcon(R.drawable.ic_favorite_black_24dp);
        bottomNavigation.setOnNavigationItemSelectedListener(navListener);
        // Only this call marks an item checked, because the listener's false result keeps taps
        // from changing the checked item.
        bottomNavigation.getMenu().getItem(Config.ITEM_SHARE).setChecked(true);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the empty OnFragmentInteractionListener interface, or attaching
        // fails with a RuntimeException.
        if (!(context instanceof OnFragmentInteractionListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        pagerViews.clear();
    }

    public interface OnFragmentInteractionListener {
    }

    // joke fragment
    public static class PlaceholderFragment extends Fragment {
        private static final String ARG_SECTION_NUMBER = "section_number";

        public PlaceholderFragment() {
        }

        /**
         * The page index travels in the arguments Bundle, so a page recreated by the state-saving
         * adapter still knows which joke it shows.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_joke, container, false);
            // -1 marks a missing argument: the range check below then leaves the text blank, and
            // set(-1) throws an exception that the catch below absorbs.
            int section_number = -1;

            if (getArguments() != null) {
                section_number = getArguments().getInt(ARG_SECTION_NUMBER);
            }

            TextView jokeTextView = rootView.findViewById(R.id.jokeTextView);

            // Checks for null and range because a page may be built before the list loads or after
            // it has shrunk.
            if (favoriteJokes != null && section_number >= 0 && favoriteJokes.size() > section_number) {
                jokeTextView.setText(Utils.replaceString(favoriteJokes.get(section_number).getJoke()));
            }

            try {
                // A page that is built again replaces its old view at its index, so index i stays
                // page i. ArrayList.add(index) accepts only 0..size, so a page built past the end
                // throws here, and the exception is caught, so that view is not tracked.
                if (section_number < pagerViews.size()) {
                    pagerViews.set(section_number, rootView);
                } else {
                    pagerViews.add(section_number, rootView);
                }
            }
            catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }

            return rootView;
        }
    }

    // get favorite jokes from db
    private class getFavoriteJokes extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(String... strings) {
            // Runs on a background thread; the pager begins reading the list only after
            // onPostExecute attaches the adapter on the main thread.
            favoriteJokes = db.getFavoriteJokes();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // The fragment may have been removed while the query ran, and the view and resource
            // calls below need it attached, so nothing is touched.
            if (!isAdded()) {
                return;
            }

            try {
                if (mSectionsPagerAdapter != null) {

                    if (favoriteJokesProgressBar != null)
                        favoriteJokesProgressBar.setVisibility(View.GONE);

                    // An empty list shows the message and disables all three actions; otherwise
                    // the arrows become visible.
                    if (favoriteJokes != null && favoriteJokes.size() == 0) {
                        noFavoriteJokesTextView.setVisibility(View.VISIBLE);
                        if (bottomNavigation != null) {
                            bottomNavigation.getMenu().getItem(Config.ITEM_FAVORITE).setEnabled(false);
                            bottomNavigation.getMenu().getItem(Config.ITEM_SHARE).setEnabled(false);
                            bottomNavigation.getMenu().getItem(Config.ITEM_COPY).setEnabled(false);
                        }
                    }
                    else if (movePreviousImageButton != null && moveNextImageButton != null) {
                        movePreviousImageButton.setVisibility(View.VISIBLE);
                        moveNextImageButton.setVisibility(View.VISIBLE);
                    }

                    mViewPager.setAdapter(mSectionsPagerAdapter);

                    // Keeps the title in step with swipes and arrow taps; position is 0-based, so
                    // 1 is added for display.
                    mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrollStateChanged(int state) {
                        }

                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        }

                        @Override
                        public void onPageSelected(int position) {
                            if (getActivity() != null) {
                                ActionBar bar = ((MainActivity) getActivity()).getSupportActionBar();
                                if (bar != null) {
                                    bar.setTitle(getResources().getString(R.string.favorites) + " | " + (position+1) + "/" + favoriteJokes.size());
                                }
                            }
                        }
                    });

                    // Setting the adapter does not report the initial page through onPageSelected,
                    // so the first title, 1/count, is set here.
                    if (favoriteJokes.size() > 0 && getActivity() != null) {
                        ActionBar bar = ((MainActivity) getActivity()).getSupportActionBar();
                        if (bar != null) {
                            bar.setTitle(getResources().getString(R.string.favorites) + " | 1/" + favoriteJokes.size());
                        }
                    }

                }
            }
            catch (IllegalArgumentException e) {
                // An IllegalArgumentException from any step above is only logged, leaving the
                // screen as far as it got.
                e.printStackTrace();
            }
        }
    }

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
            // Reports 0 pages while the list has not loaded yet.
            return favoriteJokes != null ? favoriteJokes.size() : 0;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged drop and rebuild all pages, which the
            // removal path needs because each page binds its content by index.
            return POSITION_NONE;
        }
    }

}
