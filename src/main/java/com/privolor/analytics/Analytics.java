package com.privolor.analytics;

import android.os.Bundle;

import analytics.AnalyticsEvent;

/**
 * Entry point for analytics calls: each call becomes an {@link AnalyticsEvent} on the bus, which
 * AnalyticsManager hands to the trackers.
 */
public class Analytics {
    /** Folder under the app's files dir where downloaded image wallpapers go, one folder each. */
    public static final String IMAGE_DIRECTORY = "wallpapers/";

    public static void sendEvent(String category, String action, String label) {
        AnalyticsEvent.logCategorizedEvent(category, action, label);
    }

    public static void logEvent(String name, Bundle params) {
        AnalyticsEvent.logEventWithParams(name, params);
    }
}
