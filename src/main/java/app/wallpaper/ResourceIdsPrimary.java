/*
 * Holds two public static int constants with fixed values.
 */
package app.wallpaper;

public final class ResourceIdsPrimary {
    public static final int settingsTitle = 2131428960;
    public static final int settingsSummary = 2131429072;
}
