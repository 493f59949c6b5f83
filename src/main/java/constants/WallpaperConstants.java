package constants;

/**
 * Folder under the app files dir that holds the live wallpapers shown by the libGDX preview
 * (app.wallpaper4.LibgdxPreviewFragment), one folder per package name.
 */
public class WallpaperConstants {
    public static final String DIR = "wallpapers/";
}
