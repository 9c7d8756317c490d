/*
 * Callback that hands a ready database helper back to its caller.
 */
package lt.zalvanor.jokes.other;

public interface AsyncResponse {
    void processFinish(AssetDatabaseOpenHelper dbHelper);
}
