/*
 * Stand-in for the Tray library's AppPreferences (net.grandcentrix.tray), which no registry here
 * serves: only the members the app calls, kept in the platform's SharedPreferences so that the
 * values persist across instances and restarts.
 */
package net.grandcentrix.tray;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {
    private final SharedPreferences preferences;

    public AppPreferences(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName() + ".tray", Context.MODE_PRIVATE);
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public boolean put(String key, int value) {
        return preferences.edit().putInt(key, value).commit();
    }
}
