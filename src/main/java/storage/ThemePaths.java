package storage;

/**
 * Folder under the app files dir that downloaded theme and wallpaper packages are unpacked into,
 * one folder per package name.
 */
public class ThemePaths {
    public static final String THEMES_DIR = "downloadedThemes/";
}
