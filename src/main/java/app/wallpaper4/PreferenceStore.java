/*
 * Reads and writes string settings in the default shared preferences; each call looks that file up
 * again.
 */
package app.wallpaper4;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Wallpaper settings kept in the default shared preferences.
 */
public class PreferenceStore {
    /**
     * apply writes to disk in the background, and a getString right after already sees the new
     * value.
     */
    public static void putString(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }
}
