/*
 * Static accessors for theme settings. The applied-wallpaper flag lives in the default
 * SharedPreferences. The theme short name, click counters, paired wallpaper name and theme config
 * go through MultiprocessPreferences. The theme config is stored as a Gson JSON string that
 * saveThemeConfig writes and readThemeConfig parses back, and reading always yields a non-null
 * object.
 */
package app.theme2;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.privolor.helper.MultiprocessPreferences;
import com.privolor.keyboard.theme.ThemeConfig;

public class ThemePreferences {

    public static boolean hasAppliedWallpaper(Context context) {

        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("key_pref_has_applied_some_wlp", false);
    }

    /**
     * Reads the count, pre-increments it, stores it and returns the new value. For example, a
     * stored 0 is saved as 1 and 1 is returned. The read and the write are separate calls.
     */
    public static int incrementNativeAdClickCount(Context context) {

        int count = getNativeAdClickCount(context);
        saveNativeAdClickCount(context, ++count);
        return count;
    }

    public static int getInterstitialClickCount(Context context) {

        return MultiprocessPreferences.getPreferences(context)
                .readInt("key_pref_interstitial_click_count", 0);
    }

    /**
     * Returns an empty string when nothing is stored. ThemeUtils appends this value to the theme
     * package prefix.
     */
    public static String getKeyboardThemeShortName(Context context) {

        return MultiprocessPreferences.getPreferences(context).readString(
                "key_pref_keyboard_theme_shortname", ""
        );
    }

    public static int getNativeAdClickCount(Context context) {

        return MultiprocessPreferences.getPreferences(context)
                .readInt("key_pref_native_ad_click_count", 0);
    }

    /**
     * Starts from an empty config, so a missing key (via the "{}" default) or a parse failure
     * (which is logged) still yields an object.
     */
    public static ThemeConfig readThemeConfig(Context context) {
        ThemeConfig themeConfig = new ThemeConfig();
        try {
            String config = MultiprocessPreferences.getPreferences(context).readString(
                    "key_pref_theme_config",
                    "{}"
            );
            Gson gson = new Gson();
            themeConfig = gson.fromJson(config, ThemeConfig.class);
        } catch (Exception t) {
            Log.e("ThemeSettings", "readThemeConfig", t);
        }
        // Gson returns null for inputs such as a stored blank string or "null", so the empty
        // default is restored here.
        if (themeConfig == null) {
            themeConfig = new ThemeConfig();
        }
        return themeConfig;
    }

    public static void setHasAppliedWallpaper(Context context, boolean flag) {

        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean("key_pref_has_applied_some_wlp", flag)
                .apply();
    }

    public static void setKeyboardThemeShortName(Context context, String shortName) {

        MultiprocessPreferences.getPreferences(context).edit()
                .putString("key_pref_keyboard_theme_shortname", shortName)
                .apply();
    }

    private static void saveNativeAdClickCount(Context context, int count) {

        MultiprocessPreferences.getPreferences(context).edit()
                .putInt("key_pref_native_ad_click_count", count)
                .apply();
    }

    public static void setPairedWallpaperShortName(Context context, String wallpaperShortName) {
        MultiprocessPreferences.getPreferences(context).edit()
                .putString("key_pref_paired_wallpaper_shortname", wallpaperShortName)
                .apply();
    }

    /**
     * Serializes the whole object with default Gson settings, under the same key that
     * readThemeConfig reads.
     */
    public static void saveThemeConfig(Context context, ThemeConfig themeConfig) {
        Gson gson = new Gson();
        String config = gson.toJson(themeConfig);
        MultiprocessPreferences.getPreferences(context).edit()
                .putString("key_pref_theme_config", config)
                .apply();
    }
}
