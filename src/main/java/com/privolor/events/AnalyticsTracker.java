package com.privolor.events;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import analytics.AnalyticsEvent;

/**
 * Records where the install came from: sends it as an analytics event and keeps it in the
 * default preferences under "referrer" (Catcher tracks only while none is kept).
 */
public class AnalyticsTracker {

    public static void trackEvent(Context context, String name, String category, String action,
                                  String label, String source, String medium, long time) {
        Bundle params = new Bundle();
        putIfSet(params, "category", category);
        putIfSet(params, "action", action);
        putIfSet(params, "label", label);
        params.putString("source", source);
        params.putString("medium", medium);
        params.putLong("time", time);
        AnalyticsEvent.logEventWithParams(name, params);

        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("referrer", source + "/" + medium).apply();
    }

    private static void putIfSet(Bundle params, String key, String value) {
        if (value != null && !value.isEmpty()) {
            params.putString(key, value);
        }
    }
}
