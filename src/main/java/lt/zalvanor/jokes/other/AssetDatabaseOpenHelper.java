/*
 * Copies a SQLite database bundled in the app assets into the app's database path the first time
 * it is needed, then reads jokes from it and keeps a separate table of favorite joke ids. Each
 * public method opens the database through openDatabase, runs one query or write, and closes the
 * cursor and database before returning, so no connection is held between calls. Favorites are
 * matched back to jokes by id.
 */
package lt.zalvanor.jokes.other;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import lt.zalvanor.jokes.R;

public class AssetDatabaseOpenHelper {
    /**
     * These three names are read from string resources on every openDatabase call, so they are
     * null until the first query or write.
     */
    private String DB_NAME;
    private String TABLE_JOKES;
    private String TABLE_FAVORITE_JOKES;

    private Context context;

    public AssetDatabaseOpenHelper(Context context) {
        this.context = context;
    }

    private SQLiteDatabase openDatabase() {
        DB_NAME = this.context.getResources().getString(R.string.database_file);
        TABLE_JOKES = this.context.getResources().getString(R.string.table_name_jokes);
        TABLE_FAVORITE_JOKES = this.context.getResources().getString(R.string.table_name_favorites);

        File dbFile = this.context.getDatabasePath(DB_NAME);
        // The asset is copied only when no file exists yet, so favorites written later survive
        // restarts, and a changed asset never replaces an existing file.
        if (!dbFile.exists()) {
            try {
                copyDatabase(dbFile);
            } catch (IOException e) {
                // Turns the checked exception into an unchecked one, so every public method can
                // fail with it on first use.
                throw new RuntimeException("Error creating source database", e);
            }
        }
        // Opened read-write because addFavorite and removeFavorite write to this same file.
        return SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    private void copyDatabase(File dbFile) throws IOException {
        InputStream is = this.context.getAssets().open(DB_NAME);
        // Creating the path as a directory and deleting it again leaves the parent directories in place
        if (dbFile.mkdirs() && dbFile.delete()) {
            OutputStream os = new FileOutputStream(dbFile);
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream, which ends the loop; each chunk of at most 1024
            // bytes is written exactly as read.
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }

            os.flush();
            os.close();
        }

        is.close();
    }

    public ArrayList<Joke> getJokes() {
        ArrayList<Joke> jokes = new ArrayList<>();
        SQLiteDatabase db = this.openDatabase();
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_JOKES, null);
        c.moveToFirst();

        // When the query returns no rows, moveToFirst leaves the cursor after the last row, so the
        // loop is skipped and an empty list is returned.
        while(!c.isAfterLast()) {
            int id = c.getInt(c.getColumnIndex("id"));
            String category = c.getString(c.getColumnIndex("category"));
            String joke = c.getString(c.getColumnIndex("joke"));
            jokes.add(new Joke(id, category, joke));
            c.moveToNext();
        }

        c.close();
        db.close();
        return jokes;
    }

    public ArrayList<Joke> getJokes(String filterCategory) {
        ArrayList<Joke> jokes = new ArrayList<>();
        SQLiteDatabase db = this.openDatabase();
        // The category is bound as an argument rather than pasted in; String.valueOf turns a null
        // filter into the text "null", which then only matches a category stored as that word.
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_JOKES + " WHERE category = ?", new String[]{String.valueOf(filterCategory)});
        c.moveToFirst();

        while(!c.isAfterLast()) {
            int id = c.getInt(c.getColumnIndex("id"));
            String joke = c.getString(c.getColumnIndex("joke"));
            // The filter value is reused for each joke instead of reading the category column,
            // since the WHERE clause makes them equal.
            jokes.add(new Joke(id, filterCategory, joke));
            c.moveToNext();
        }

        c.close();
        db.close();
        return jokes;
    }

    public ArrayList<Joke> getFavoriteJokes() {
        ArrayList<Joke> jokes = new ArrayList<>();
        SQLiteDatabase db = this.openDatabase();
        // The subquery returns jokes in the jokes table's order, not in the order they were
        // favorited.
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_JOKES + " WHERE id IN (SELECT id FROM " + TABLE_FAVORITE_JOKES + ")", null);
        c.moveToFirst();

        while(!c.isAfterLast()) {
            int id = c.getInt(c.getColumnIndex("id"));
            String category = c.getString(c.getColumnIndex("category"));
            String joke = c.getString(c.getColumnIndex("joke"));
            jokes.add(new Joke(id, category, joke));
            c.moveToNext();
        }

        c.close();
        db.close();
        return jokes;
    }

    public void removeFavorite(int id) {
        SQLiteDatabase db = this.openDatabase();
        // Deleting an id that is not a favorite removes nothing and does not fail.
        db.delete(TABLE_FAVORITE_JOKES,"id="+id, null);
        db.close();
    }

    public void addFavorite(int id) {
        SQLiteDatabase db = this.openDatabase();
        // If id is unique in the favorites table, REPLACE overwrites an existing row, so adding
        // the same joke again refreshes its date instead of failing; datetime() with no arguments
        // gives the current time.
        db.execSQL("REPLACE INTO " + TABLE_FAVORITE_JOKES + " (id, date) VALUES ('" + id + "', datetime())");
        db.close();
    }

    public boolean jokeIsFavorite(int id) {
        SQLiteDatabase db = this.openDatabase();
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_FAVORITE_JOKES + " WHERE id = '" + id + "'", null);
        // Only the row count is used: one or more matching rows means the joke is a favorite.
        int resultCount = c.getCount();

        c.close();
        db.close();
        return  resultCount > 0;
    }

    public ArrayList<String> getJokesCategories()  {
        ArrayList<String> jokesCategories = new ArrayList<String>();
        SQLiteDatabase db = this.openDatabase();
        // Paslepiu categorijas Alkoholis ir Narkomanai ir kitos categorijos
        Cursor c = db.rawQuery("SELECT category FROM " + TABLE_JOKES + " WHERE category <> 'Alkoholis' AND category <> 'Narkomanai' AND category <> 'Alcohol' AND category <> 'Rasist' AND category <> 'Sex' GROUP BY category", null);
        c.moveToFirst();

        while(!c.isAfterLast()) {
            String category = c.getString(c.getColumnIndex("category"));
            jokesCategories.add(category);
            c.moveToNext();
        }

        c.close();
        db.close();
        return  jokesCategories;
    }

    public Joke getRandomJoke() {

        SQLiteDatabase db = this.openDatabase();
        // Paslepiu categorijas Alkoholis ir Narkomanai ir kitos categorijos
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_JOKES+" WHERE category <> 'Alkoholis' AND category <> 'Narkomanai' AND category <> 'Alcohol' AND category <> 'Rasist' AND category <> 'Sex'  ORDER BY RANDOM() LIMIT 1", null);

        // With no rows outside the excluded categories the cursor is empty and the method returns
        // null, so callers must handle that.
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();

            int id = c.getInt(c.getColumnIndex("id"));
            String category = c.getString(c.getColumnIndex("category"));
            String joke = c.getString(c.getColumnIndex("joke"));
            Joke randomJoke = new Joke(id, category, joke);
            c.close();
            db.close();
            return randomJoke;
        }

        if (c != null) {
            c.close();
        }
        db.close();
        return null;
    }

}
