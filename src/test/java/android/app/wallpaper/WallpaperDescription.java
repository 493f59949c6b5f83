package android.app.wallpaper;

/**
 * Test-only placeholder for the SDK 36 class that Robolectric's ShadowWallpaperManager names in its
 * methods; without it WallpaperManager cannot be initialized on the SDK 35 used here.
 */
public final class WallpaperDescription {
}
