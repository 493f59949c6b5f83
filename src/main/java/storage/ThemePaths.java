package storage;

/**
 * Folder under the app files dir that downloaded wallpaper packages go into, one folder per
 * package name: images as DownloadPackageService writes them (Analytics.IMAGE_DIRECTORY), archives
 * as ThemeDownloadHelper.downloadArchive unpacks them.
 */
public class ThemePaths {
    public static final String THEMES_DIR = "wallpapers/";
}
