/*
 * Shows the joke categories as a grid of image tiles and opens the joke list for the tapped
 * category, followed by an interstitial ad. onCreate opens the database through Utils.getDatabase
 * and, once a non-null helper arrives, runs getJokesCategories; it sets up the ad only when Google
 * Play services report success. The load task fills jokesCategories in the background, then on the
 * main thread hides the progress bar and binds the grid through CustomListAdapter. A tap calls
 * showJokes, which replaces the frame with a JokesFragment carrying the category, then sets the
 * action bar title; after a short delay the ad is shown if it has loaded.
 */
package lt.zalvanor.jokes.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;

import java.util.ArrayList;
import java.util.List;

import lt.zalvanor.jokes.R;
import lt.zalvanor.jokes.activity.MainActivity;
import lt.zalvanor.jokes.other.AssetDatabaseOpenHelper;
import lt.zalvanor.jokes.other.AsyncResponse;
import lt.zalvanor.jokes.other.GridViewItem;
import lt.zalvanor.jokes.other.Utils;

public class JokesCategoriesFragment extends Fragment {

    private AssetDatabaseOpenHelper db;
    private GridView categoriesGridView;
    private ArrayList<String> jokesCategories;
    private ProgressBar categoriesLoadingProgressBar;
    private InterstitialAd mInterstitialAd;

    public JokesCategoriesFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Context ctx = getContext();

        // The categories query starts only after the helper arrives, so db is set before
        // doInBackground uses it.
        Utils.getDatabase task = new Utils.getDatabase(ctx, new AsyncResponse() {
            @Override
            public void processFinish(AssetDatabaseOpenHelper result) {
                if (result != null) {
                    db = result;
                    new getJokesCategories().execute();
                }
            }
        });

        task.execute();

        // google ads
        int googlePlay = GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(ctx);

        // Without Play services mInterstitialAd stays null; showJokes repeats this same check
        // before touching it.
        if (googlePlay == ConnectionResult.SUCCESS) {
            initAdMob();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_jokes_categories, container, false);

        categoriesLoadingProgressBar = view.findViewById(R.id.categoriesLoadingProgressBar);
        categoriesGridView = view.findViewById(R.id.categoriesGridView);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof OnFragmentInteractionListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public interface OnFragmentInteractionListener {
    }

    // get all categories from db
    private class getJokesCategories extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(String... strings) {
            // The list is written on a background thread and read only after onPostExecute binds
            // it on the main thread.
            jokesCategories = db.getJokesCategories();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // Skips all view work if the fragment was removed while the query ran.
            if (!isAdded()) {
                return;
            }

            try {
                if (categoriesLoadingProgressBar != null) {

                    categoriesLoadingProgressBar.setVisibility(View.GONE);

                    if (categoriesGridView != null) {

                        // The adapter wraps jokesCategories directly, so grid position i is
                        // category i; the click handler and the tile image numbering both rely on
                        // that.
                        CustomListAdapter customAdapter = new CustomListAdapter(getActivity(), R.layout.category_view, jokesCategories);
                        categoriesGridView.setAdapter(customAdapter);

                        // open jokes list
                        categoriesGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The title is set after showJokes; if the activity is gone,
                                // showJokes returns early and this block is skipped as well.
                                showJokes(jokesCategories.get(position));

                                if (getActivity() != null) {
                                    ActionBar bar = ((MainActivity) getActivity()).getSupportActionBar();
                                    if (bar != null) {
                                        bar.setTitle(jokesCategories.get(position));
                                    }
                                }

                            }
                        });
                    }
                }
            }
            catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

        }
    }

    private class CustomListAdapter extends ArrayAdapter<String> {

        CustomListAdapter(Context context, int resource, List<String> items) {
            super(context, resource, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Reuses a recycled tile when one is passed in, and otherwise inflates category_view.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_view, parent, false);
            }

            String category = getItem(position);
            TextView catNameTextView = convertView.findViewById(R.id.catNameTextView);
            catNameTextView.setText(category);
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/Lato-Regular.ttf");
            catNameTextView.setTypeface(tf);

            GridViewItem categoryImageView = convertView.findViewById(R.id.categoryImageView);

            // Tile images are drawables named by a language prefix and the 1-based position: when
            // R.string.lang is "en", position 0 gives cat_en_1, and any other value gives
            // cat_lt_1.
            String imgPrefix = "cat_en_";
            if (!getResources().getString(R.string.lang).equals("en")) {
                imgPrefix = "cat_lt_";
            }

            if (getActivity() != null) {
                // getIdentifier returns 0 when no drawable has that name.
                int resId = getResources().getIdentifier(imgPrefix + (position + 1), "drawable", getActivity().getPackageName());
                categoryImageView.setImageResource(resId);
            }

            return convertView;
        }
    }

    public void showJokes(String category) {

        Fragment jokes = new JokesFragment();

        // Without an activity there is no fragment manager, so nothing is replaced and no ad is
        // shown.
        if (getActivity() == null) {
            return;
        }

        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);

        Bundle bundle = new Bundle();
        // The category reaches JokesFragment in its arguments under the key "category".
        bundle.putString("category", category);
        jokes.setArguments(bundle);

        transaction.replace(R.id.frame, jokes, "JOKES_LIST");
        // commitAllowingStateLoss lets the swap go ahead even after the activity has saved its
        // state, at the cost that the change may be lost on restore.
        transaction.commitAllowingStateLoss();

        // google ads
        int googlePlay = GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(getContext());

        if (googlePlay == ConnectionResult.SUCCESS) {
            // Waits 100 ms after the transaction is queued before checking the ad; if it has not
            // finished loading, the tap only logs and no ad appears.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else {
                        Log.d("TAG", "The interstitial wasn't loaded yet.");
                    }
                }
            }, 100);
        }

    }

    private void initAdMob() {

        // Without a context the method returns early, leaving mInterstitialAd null.
        if (getContext() == null) {
            return;
        }

        MobileAds.initialize(getContext());

        // interstitial ad
        mInterstitialAd = new InterstitialAd(getContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        AdRequest adRequest = new AdRequest.Builder().build();
        // The interstitial is requested only here; showJokes displays it only when isLoaded
        // reports true.
        mInterstitialAd.loadAd(adRequest);

    }


}
