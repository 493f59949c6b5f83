/*
 * Static helpers that read and write two boolean flags in the default SharedPreferences, one per
 * hint; each flag reads false until it is set.
 */
package prefs;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Remembers which one-time hints of the live wallpaper preview (tilt, swipe) were shown.
 */
public class AdGate {
    /**
     * These preference keys locate the stored flags; with different keys the earlier values would
     * no longer be found and the hints would count as not shown.
     */
    private static final String KEY_TILT_HINT_SHOWN = "key_pref_tilt_hint_shown";
    private static final String KEY_SWIPE_HINT_SHOWN = "key_pref_swipe_hint_shown";

    public static boolean isTiltHintShown(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_TILT_HINT_SHOWN, false);
    }

    public static void setTiltHintShown(Context context, boolean shown) {
        // apply writes to disk asynchronously, while the in-memory value is visible to a following
        // read at once.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_TILT_HINT_SHOWN, shown).apply();
    }

    public static boolean isSwipeHintShown(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_SWIPE_HINT_SHOWN, false);
    }

    public static void setSwipeHintShown(Context context, boolean shown) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_SWIPE_HINT_SHOWN, shown).apply();
    }
}
