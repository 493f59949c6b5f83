/*
 * Builds analytics events and hands them to the global event bus for whichever subscriber records
 * them. An event takes one of two shapes: a name with a Bundle of parameters, or a category,
 * action and label triple. Each static log method builds one shape, writes a debug log line, then
 * posts it.
 */
package analytics;

import android.os.Bundle;
import android.util.Log;

import app.util.GlobalEventBus;
import app.util.MediaUtils;

import stats.Stats;

public class AnalyticsEvent {
    public String category;
    public String action;
    public String label;
    public String name;
    public Bundle params;

    public AnalyticsEvent(String name, Bundle params) {
        this.name = name;
        this.params = params;
    }

    public AnalyticsEvent(String category, String action, String label) {
        this.category = category;
        this.action = action;
        this.label = label;
    }

    public static void logLiveWallpaper(boolean hasLiveWallpaper, String wallpaperName, String
            wallpaperCategory) {
        logLiveWallpaperSlide(hasLiveWallpaper, wallpaperName, wallpaperCategory, null);
    }

    /**
     * A null slide leaves the "slide" key out entirely; otherwise it is stored as 1 for true and 0
     * for false.
     */
    public static void logLiveWallpaperSlide(boolean hasLiveWallpaper, String wallpaperName, String category, Boolean
            slide) {
        Bundle params = new Bundle();
        params.putString("label", wallpaperName);
        params.putString("theme", category);
        params.putString("has_live_wallpaper", String.valueOf(hasLiveWallpaper));
        if (slide != null) {
            params.putInt("slide", !slide ? 0 : 1);
        }
        logEventWithParams(Stats.StatEvents.WALLPAPER_THEME, params);
    }

    private static void post(AnalyticsEvent event) {
        GlobalEventBus.post(event);
    }

    /**
     * Despite taking an event name, this builds the categorized shape with the name as category
     * and null action and label, so subscribers see a triple, not a named event.
     */
    public static void logEvent(String eventName) {
        Log.d("AnalyticsEvent", eventName);
        post(new AnalyticsEvent(eventName, null, null));
    }

    public static void logEventWithParams(String eventName, Bundle params) {
        Log.d("AnalyticsEvent", new StringBuilder().append(eventName).append
                (" with params ").append(MediaUtils.bundleToString(params)).toString());
        post(new AnalyticsEvent(eventName, params));
    }

    public static void logCategorizedEvent(String category, String action, String label) {
        Log.d("AnalyticsEvent", category + "." + action + "." + label);
        post(new AnalyticsEvent(category, action, label));
    }

    /**
     * Only covers the categorized shape; a name-and-params event prints as "null.null.null".
     */
    @Override
    public String toString() {
        return category + "." + action + "." + label;
    }
}
