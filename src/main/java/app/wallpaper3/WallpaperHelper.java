/*
 * Opens the system live-wallpaper picker for a wallpaper stored on disk, pointing it at one of two
 * libgdx wallpaper components. launchDiskWallpaper first checks that the libgdx module class
 * loads. It then records the wallpaper's short name and disk path in PreferenceStore and fires
 * ACTION_CHANGE_LIVE_WALLPAPER with the chosen component. KeyDetector.isAlternate decides which
 * component, preference key and request code are used.
 */
package app.wallpaper3;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import app.logging.CrashLogger;
import app.wallpaper4.PreferenceStore;

import com.privolor.livewallpaper.LiveWallpaper;
import com.privolor.livewallpaper.libgdx.LibGdxLiveWallpaper;

public class WallpaperHelper {
    private static final String TAG = "WallpaperHelper";

    public static boolean isLibgdxInstalled() {
        boolean r = false;
        // Returns true unless touching the class throws. A missing class shows up as a
        // LinkageError such as NoClassDefFoundError, which is only logged, while other exceptions
        // also go to the crash log.
        try {
            // Touching a static field forces the libgdx module class to load.
            if (LibGdxLiveWallpaper.moduleMarker==1 && false ) {
                throw new ClassNotFoundException();
            }
            r = true;
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "isLibgdxModuleInstalled - ClassNotFoundException", e);
        } catch (LinkageError e) {
            Log.e(TAG, "isLibgdxModuleInstalled - LinkageError", e);
        } catch (Exception e) {
            Log.e(TAG, "isLibgdxModuleInstalled", e);
            CrashLogger.recordException(e);
        }
        return r;
    }

    public static void launchDiskWallpaper(Activity activity, LiveWallpaper data) {
        // Without the module nothing is stored or launched; the user only sees a toast.
        if (!isLibgdxInstalled()) {
            Log.w(TAG, "onLaunchDiskWallpaper - Libgdx is missing or an error occurred. Skipping");
            Toast.makeText(activity, "Wallpaper module missing. Please restart and try again.", Toast.LENGTH_LONG).show();
            return;
        }
        Log.d(TAG, "onLaunchDiskWallpaper");
        String path = data.getDiskPath();
        // The short name is stored under one key for both components, and the path under a key
        // specific to each.
        PreferenceStore.putString(activity, "wallpaper_shortname", data.shortName);
        if (KeyDetector.isAlternate(activity)) {
            Log.d(TAG, "launching LibGdxLiveWallpaperAlternate ");
            PreferenceStore.putString(activity, "wallpaper_disk_path_alternate", path);


            Intent wallpaperIntent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            String className = "com.privolor.livewallpaper.libgdx.LibGdxLiveWallpaperAlternate";
            wallpaperIntent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                    new ComponentName(activity, className));
            try {
                // Request code 4321 here and 1234 below let the activity's result handler tell the
                // two launches apart.
                activity.startActivityForResult(wallpaperIntent, 4321);
            } catch (ActivityNotFoundException e) {
                CrashLogger.recordException(e);
                Toast.makeText(activity, "Live wallpaper not supported", Toast.LENGTH_SHORT).show();
            }

        } else {
            Log.d(TAG, "launching LibGdxLiveWallpaper ");
            PreferenceStore.putString(activity, "wallpaper_disk_path", path);
            Intent wallpaperIntent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            String className = "com.privolor.livewallpaper.libgdx.LibGdxLiveWallpaper";
            wallpaperIntent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                    new ComponentName(activity, className));
            try {
                activity.startActivityForResult(wallpaperIntent, 1234);
            } catch (ActivityNotFoundException e) {
                CrashLogger.recordException(e);
                Toast.makeText(activity, "Live wallpaper not supported", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
