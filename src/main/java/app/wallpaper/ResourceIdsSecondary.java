/*
 * Holds two public static int constants with fixed values.
 */
package app.wallpaper;

public final class ResourceIdsSecondary {
    public static final int previewTitle = 2131623971;
    public static final int previewSummary = 2131623973;
}
