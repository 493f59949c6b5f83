/*
 * Loads a wallpaper folder's config.json and answers which effects it lists. Until load runs, or
 * when reading throws or returns null, the shared EMPTY config is used, whose empty effect list
 * and empty default vfx make every has check return false.
 */
package com.privolor.livewallpaper;

import java.io.File;

import app.wallpaper3.WallpaperConfigReader;

/**
 * A wallpaper bundle on disk (a folder with config.json) and the effects its config names.
 */
public class LiveWallpaper {
    public String shortName = "";
    private File dir;
    private LiveWallpaperConfig config = LiveWallpaperConfig.EMPTY;

    public void load(File dir) {
        this.dir = dir;
        // The short name is the folder's own name, the last segment of its path.
        shortName = dir.getName();
        try {
            config = WallpaperConfigReader.readConfig(new File(dir, "config.json"));
        } catch (Exception e) {
            config = LiveWallpaperConfig.EMPTY;
        }
        if (config == null) {
            config = LiveWallpaperConfig.EMPTY;
        }
    }

    public LiveWallpaperConfig getConfig() {
        return config;
    }

    public String getDiskPath() {
        return dir == null ? "" : dir.getAbsolutePath();
    }

    public boolean hasDefaultVfx() {
        return config.defaultVfx != null && !config.defaultVfx.isEmpty();
    }

    private boolean hasEffect(String name) {
        // Names match exactly through equals, so case must agree with the config.
        return config.effects != null && config.effects.contains(name);
    }

    public boolean hasCameraEffect() {
        return hasEffect("camera");
    }

    public boolean hasParallaxEffect() {
        return hasEffect("parallax");
    }

    public boolean hasGyroEffect() {
        return hasEffect("gyro");
    }

    public boolean hasGravityEffect() {
        return hasEffect("gravity");
    }

    public boolean hasTiltEffect() {
        return hasEffect("tilt");
    }

    public boolean hasSensorEffect() {
        return hasEffect("sensor");
    }
}
