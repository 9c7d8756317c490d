/*
 * Turns raw joke text into paragraph-formatted text, and builds an AssetDatabaseOpenHelper off the
 * UI thread, handing it to a callback once built.
 */
package lt.zalvanor.jokes.other;

import android.content.Context;
import android.os.AsyncTask;

public class Utils {

    /**
     * Trims the text and turns &quot; into a double quote before converting runs of spaces.
     */
    public static String replaceString(String jokeText) {
        String jokeTextNew = jokeText.trim().replaceAll("&quot;", "\"");
        // Runs of 4 to 100 spaces become paragraph breaks
        for(int t=100; t > 3; t--) {
            jokeTextNew = jokeTextNew.replaceAll(new String(new char[t]).replace('\0', ' '), "\n\n");
        }
        // Runs of three must be replaced before runs of two.
        jokeTextNew = jokeTextNew.replaceAll("   ", "\n\n").replaceAll("  ", "\n");
        return jokeTextNew;
    }

    public static class getDatabase extends AsyncTask<String, Integer, AssetDatabaseOpenHelper> {
        public Context context;
        AsyncResponse delegate = null;

        public getDatabase(Context context, AsyncResponse response) {
            this.context = context;
            this.delegate = response;
        }

        @Override
        protected AssetDatabaseOpenHelper doInBackground(String... params) {
            // Runs on the background thread, so the helper's constructor work stays off the UI
            // thread.
            return new AssetDatabaseOpenHelper(this.context);
        }

        @Override
        protected void onPostExecute(AssetDatabaseOpenHelper dbHelper) {
            // Runs on the UI thread and passes the helper to the response given to the
            // constructor.
            delegate.processFinish(dbHelper);
        }
    }

}
