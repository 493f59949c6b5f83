/*
 * Pushes wallpaper settings into the Unity runtime by sending string messages to a scene object
 * named AndroidWallpaperManager. initializeWallpaper reads the path, short name and three feature
 * flags from WallpaperPreferences, using preview or live keys. It falls back to preview values
 * when live ones are empty, then sends the values, a load request and the flags in a fixed order.
 * The other static methods each send one message and can be called alone to change a single
 * setting.
 */
package app.wallpaper;

import android.content.Context;
import android.util.Log;

import app.common.AnalyticsHelper;
import app.logging.CrashLogger;
import app.util.StringUtils;
import app.wallpaper3.WallpaperPreferences;

import com.unity3d.player.UnityPlayer;

public class WallpaperUtility {

    public static void initializeWallpaper(Context context, boolean isPreviewWallpaper) {
        String wallpaperPath = getWallpaperPath(context, isPreviewWallpaper);
        String wallpaperShortname = getWallpaperShortName(context, isPreviewWallpaper);

        boolean is3DEnabled = WallpaperPreferences.isUnity3dEnabled(context);
        boolean isVfxTouchEnabled = WallpaperPreferences.isVfxTouchEnabled(context);
        boolean isVfxBackgroundEnabled = WallpaperPreferences.isVfxBgEnabled(context);

        CrashLogger.logBreadcrumb("initializeUnityWallpaper", "shortname " + wallpaperShortname + " preview " + isPreviewWallpaper);
        // Only a live wallpaper borrows the preview path; an empty preview path is passed on
        // unchanged.
        if (StringUtils.isEmpty(wallpaperPath) && !isPreviewWallpaper) {
            wallpaperPath = WallpaperPreferences.getUnityPreviewPath(context);
        }

        // An empty short name is reported to the crash logger but never stops initialisation. For
        // example, a live wallpaper with no short name but a stored preview short name sends the
        // preview one and records a RuntimeException noting the fallback. A preview with no short
        // name records an IllegalStateException and still sends the empty value.
        if (StringUtils.isEmpty(wallpaperShortname)) {

            new AnalyticsHelper(context);
            if (isPreviewWallpaper) {
                CrashLogger.recordException(new IllegalStateException("Empty shortname"));
            } else {
                wallpaperShortname = WallpaperPreferences.getUnityPreviewShortName(context);

                if (StringUtils.isEmpty(wallpaperShortname)) {
                    CrashLogger.recordException(new IllegalStateException("Empty shortname"));
                } else {
                    CrashLogger.recordException(new RuntimeException("Use preview shortname"));
                }
            }
        }

        Log.d("WallpaperUtility", "initializeUnityWallpaper - preview " + isPreviewWallpaper + " path " + wallpaperPath);
        Log.d("WallpaperUtility", "initializeUnityWallpaper - preview " + isPreviewWallpaper + " shortName " + wallpaperShortname);
        Log.d("WallpaperUtility", "initializeUnityWallpaper - preview " + isPreviewWallpaper + " enable3D " + is3DEnabled);
        Log.d("WallpaperUtility", "initializeUnityWallpaper - preview " + isPreviewWallpaper + " enableVfxTouch " + isVfxTouchEnabled);
        Log.d("WallpaperUtility", "initializeUnityWallpaper - preview " + isPreviewWallpaper + " enableVfxBackground " + isVfxBackgroundEnabled);

        // The four Set messages go out before LoadWallpaperFromAssetBundle, so they reach Unity's
        // message queue ahead of the load request. The bundle and video file names are fixed
        // literals, not preferences.
        UnityPlayer.UnitySendMessage("AndroidWallpaperManager", "SetWallpaperShortname", wallpaperShortname);
        UnityPlayer.UnitySendMessage("AndroidWallpaperManager", "SetWallpaperBundleFile", "wallpaperbundle");
        UnityPlayer.UnitySendMessage("AndroidWallpaperManager", "SetWallpaperVideoFile", "video");
        UnityPlayer.UnitySendMessage("AndroidWallpaperManager", "SetWallpaperPath", wallpaperPath);
        UnityPlayer.UnitySendMessage("AndroidWallpaperManager", "LoadWallpaperFromAssetBundle", "");
        // The flags are sent after the load request, each as an explicit Enable or Disable
        // message.
        set3DMode(is3DEnabled);
        setBackgroundVfx(isVfxBackgroundEnabled);
        setTouchVfx(isVfxTouchEnabled);
    }

    public static String getWallpaperPath(Context context, boolean isPreviewWallpaper) {
        String wallpaperPath;
        if (isPreviewWallpaper) {
            wallpaperPath = WallpaperPreferences.getUnityPreviewPath(context);
        } else {
            wallpaperPath = WallpaperPreferences.getUnityWallpaperPath(context);
        }
        return wallpaperPath;
    }

    public static String getWallpaperShortName(Context context, boolean isPreviewWallpaper) {
        String shortName;
        if (isPreviewWallpaper) {
            shortName = WallpaperPreferences.getUnityPreviewShortName(context);
        } else {
            shortName = WallpaperPreferences.getUnityShortName(context);
        }
        return shortName;
    }


    /**
     * Each of these toggles sends one of two messages with an empty argument, so Unity gets an
     * explicit state whether the flag is on or off.
     */
    public static void set3DMode(boolean enabled) {
        if (enabled) {
            UnityPlayer.UnitySendMessage("AndroidWallpaperManager", "Enable3DMode", "");
        } else {
            UnityPlayer.UnitySendMessage("AndroidWallpaperManager", "Disable3DMode", "");
        }
    }

    public static void setBackgroundVfx(boolean enabled) {
        if (enabled) {
            UnityPlayer.UnitySendMessage("AndroidWallpaperManager", "EnableBackgroundVfx", "");
        } else {
            UnityPlayer.UnitySendMessage("AndroidWallpaperManager", "DisableBackgroundVfx", "");
        }
    }

    public static void setTouchVfx(boolean enabled) {
        if (enabled) {
            UnityPlayer.UnitySendMessage("AndroidWallpaperManager", "EnableTouchVfx", "");
        } else {
            UnityPlayer.UnitySendMessage("AndroidWallpaperManager", "DisableTouchVfx", "");
        }
    }
    /**
     * The flag travels as the text "true" or "false", since UnitySendMessage carries only strings.
     */
    public static void setPreviewMode(boolean enabled) {
        UnityPlayer.UnitySendMessage("AndroidWallpaperManager", "SetPreviewMode", String.valueOf(enabled));
    }

    /**
     * The message text is passed through unchanged as the argument.
     */
    public static void openLoadingScreen(String message) {
        UnityPlayer.UnitySendMessage("AndroidWallpaperManager", "OpenLoadingScreenWithMessage", message);
    }

    /**
     * Takes no argument; the empty string fills the required string parameter.
     */
    public static void unloadAssetBundles() {
        UnityPlayer.UnitySendMessage("AndroidWallpaperManager", "UnloadAssetBundlesBeforeNextWallpaper", "");
    }
}
