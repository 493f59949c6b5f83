/*
 * Reads and writes wallpaper settings through two stores. The default SharedPreferences holds the
 * UGC CDN URL, and MultiprocessPreferences holds the Unity wallpaper path, preview path, short
 * names and 3D and VFX switches. Each getter returns a fixed default when its key is absent.
 */
package app.wallpaper3;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.privolor.helper.MultiprocessPreferences;

import config.ServerUrl;

public class WallpaperPreferences {


    public static String getUgcCdn(Context context) {
        // An absent or empty value falls back to the server base URL from ServerUrl.
        String result = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_key_ugc_cdn", "");
        if (TextUtils.isEmpty(result)) {
            result = ServerUrl.getBaseUrl(context);
        }
        return result;
    }

    public static boolean isUnity3dEnabled(Context context) {
        // Defaults to true, unlike the two VFX switches below, which default to false.
        return MultiprocessPreferences.getPreferences(context).readBoolean("pref_key_unity_wallpaper_3d_enabled", true);
    }

    public static String getUnityWallpaperPath(Context context) {
        // Returns an empty string when nothing has been stored.
        return MultiprocessPreferences.getPreferences(context).readString("pref_key_unity_wallpaper_path", "");
    }

    public static String getUnityPreviewPath(Context context) {
        // The preview path and short name use their own keys, so writing a preview leaves the
        // applied wallpaper's keys unchanged.
        return MultiprocessPreferences.getPreferences(context).readString("pref_key_unity_wallpaper_preview_path", "");
    }

    public static String getUnityPreviewShortName(Context context) {
        return MultiprocessPreferences.getPreferences(context).readString("pref_key_unity_wallpaper_preview_shortname", "");
    }

    public static String getUnityShortName(Context context) {
        return MultiprocessPreferences.getPreferences(context).readString("pref_key_unity_wallpaper_shortname", "");
    }

    public static boolean isVfxBgEnabled(Context context) {
        return MultiprocessPreferences.getPreferences(context).readBoolean("pref_key_unity_wallpaper_vfx_bg_enabled", false);
    }

    public static boolean isVfxTouchEnabled(Context context) {
        return MultiprocessPreferences.getPreferences(context).readBoolean("pref_key_unity_wallpaper_vfx_touch_enabled", false);
    }

    public static void setUgcCdn(Context context, String url) {
        // Null or empty input is ignored, so this method cannot clear a stored URL, and
        // getUgcCdn's fallback applies only until a URL is saved.
        if (TextUtils.isEmpty(url)) return;
        // apply() writes to disk asynchronously, and a read right after it already sees the new
        // value in memory.
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString("pref_key_ugc_cdn", url)
                .apply();
    }

    public static void setUnityWallpaperPath(Context context, String path) {
        // Unlike setUgcCdn, there is no empty check here, so an empty path is stored as given.
        MultiprocessPreferences.getPreferences(context)
                .edit()
                .putString("pref_key_unity_wallpaper_path", path)
                .apply();
    }

    public static void setUnityPreviewPath(Context context, String path) {
        MultiprocessPreferences.getPreferences(context)
                .edit()
                .putString("pref_key_unity_wallpaper_preview_path", path)
                .apply();
    }

    public static void setUnityPreviewShortName(Context context, String shortName) {
        MultiprocessPreferences.getPreferences(context)
                .edit()
                .putString("pref_key_unity_wallpaper_preview_shortname", shortName)
                .apply();
    }

    public static void setUnityShortName(Context context, String shortName) {
        MultiprocessPreferences.getPreferences(context)
                .edit()
                .putString("pref_key_unity_wallpaper_shortname", shortName)
                .apply();
    }
}
