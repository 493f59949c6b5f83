package app.wallpaper4;

import android.util.Log;

import com.google.gson.Gson;
import com.privolor.livewallpaper.LiveWallpaperConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;

public class WallpaperConfigReader {

    /**
     * A missing file gives DEFAULT, but malformed JSON still throws from Gson. An empty file makes
     * fromJson return null.
     */
    public static LiveWallpaperConfig readConfig(File configFile) {
        try {
            BufferedReader br = new BufferedReader(new FileReader(configFile));
            Gson gson = new Gson();
            return gson.fromJson(br, LiveWallpaperConfig.class);
        } catch (FileNotFoundException e) {
            Log.e("WallpaperConfigReader", "read", e);
            return LiveWallpaperConfig.EMPTY;
        }
    }

    /**
     * Same rules as readConfig: missing file gives DEFAULT, bad JSON throws, empty file gives
     * null.
     */
    public static SceneConfig readSceneConfig(File configFile) {
        try {
            BufferedReader br = new BufferedReader(new FileReader(configFile));
            Gson gson = new Gson();
            return gson.fromJson(br, SceneConfig.class);
        } catch (FileNotFoundException e) {
            Log.e("WallpaperConfigReader", "readSceneConfig", e);
            return SceneConfig.DEFAULT;
        }
    }
}
