package app.wallpaper3;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;

import com.privolor.livewallpaper.libgdx.LibGdxLiveWallpaper;

/**
 * Tells which of the two libGDX wallpaper services to launch: the system chooser does not restart
 * the service that is already set, so the other one is used when LibGdxLiveWallpaper is active.
 */
public class KeyDetector {
    public static boolean isAlternate(Context context) {
        try {
            WallpaperInfo info = WallpaperManager.getInstance(context).getWallpaperInfo();
            return info != null && context.getPackageName().equals(info.getPackageName())
                    && LibGdxLiveWallpaper.class.getName().equals(info.getServiceName());
        } catch (Exception e) {
            return false;
        }
    }
}
