package com.privolor.livewallpaper.libgdx;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;

import app.wallpaper4.PreferenceStore;

/**
 * libGDX live wallpaper service: draws the wallpaper folder saved under "wallpaper_disk_path"
 * (app.wallpaper3.WallpaperHelper.launchDiskWallpaper).
 */
public class LibGdxLiveWallpaper extends AndroidLiveWallpaperService {
    /** Read by WallpaperHelper.isLibgdxInstalled to load this class. */
    public static int moduleMarker = 1;

    protected ApplicationListener videoListener;

    @Override
    public void onCreateApplication() {
        super.onCreateApplication();
        createVideoListener();
    }

    protected void createVideoListener() {
        String path = PreferenceStore.getString(getApplicationContext(), "wallpaper_disk_path", "");
        videoListener = new StaticImageWallpaper(path, null, getApplicationContext());
        initialize(videoListener);
    }
}
