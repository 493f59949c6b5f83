package app.wallpaper3;

import android.util.Log;

import com.google.gson.Gson;
import com.privolor.livewallpaper.LiveWallpaperConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;

public class WallpaperConfigReader {
    private static final String TAG = "WallpaperConfigReader";

    /**
     * Only a missing file falls back to LiveWallpaperConfig.EMPTY. Parse exceptions reach the
     * caller, and an empty file can yield null from Gson.
     */
    public static LiveWallpaperConfig readConfig(File configFile_ ){
        LiveWallpaperConfig json = LiveWallpaperConfig.EMPTY;
        BufferedReader reader = null;

        try {
            reader = new BufferedReader(
                    new FileReader(configFile_));
            json = new Gson().fromJson(reader, LiveWallpaperConfig.class);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "read", e);
        }
        return json;
    }
}
