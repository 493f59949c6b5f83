package com.privolor.livewallpaper.libgdx;

import android.text.TextUtils;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;

import java.io.File;

import app.wallpaper4.PreferenceStore;
import app.wallpaper4.VideoAppListener;
import app.wallpaper4.WallpaperConfigReader;

/**
 * libGDX live wallpaper service: draws the wallpaper folder saved under "wallpaper_disk_path"
 * (app.wallpaper3.WallpaperHelper.launchDiskWallpaper), a still image or a video as the folder
 * holds.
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
        videoListener = isImage(path) ? new StaticImageWallpaper(path, null, getApplicationContext())
                : new VideoAppListener(path, null, getApplicationContext());
        initialize(videoListener);
    }

    /**
     * The folder's config.json type tells; a folder whose config names none is a still image
     * unless it holds a movie.mp4.
     */
    protected static boolean isImage(String path) {
        String type = WallpaperConfigReader.readConfig(new File(path, "config.json")).type;
        return TextUtils.isEmpty(type) ? !new File(path, "movie.mp4").exists() : "image".equals(type);
    }
}
