package com.privolor.livewallpaper;

import java.util.ArrayList;
import java.util.List;

/**
 * config.json of a downloaded wallpaper bundle (read with Gson by the WallpaperConfigReaders).
 */
public class LiveWallpaperConfig {
    public static final LiveWallpaperConfig EMPTY = new LiveWallpaperConfig();

    /** "image" for a still image (as DownloadPackageService writes it), "video" for a movie.mp4. */
    public String type = "";
    public String bundleVersion = "0";
    public Options options = new Options();
    public List<String> effects = new ArrayList<>();
    public String defaultVfx = "";

    public static class Options {
        public int cropX;
        public int cropY;
        public int cropWidth;
        public int cropHeight;
        public float scale = 1f;
        public float imgCenterX = 0.5f;
    }
}
