// Stand-in for Firebase Analytics (firebase-analytics) com.google.firebase.analytics.FirebaseAnalytics: records
// the events and settings it is given (see logged()) and sends nothing.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Events, user properties and the user ID stay in memory and nothing is sent, unlike Firebase
 * Analytics, which uploads them. Here logEvent still records after collection is disabled, and
 * getInstance ignores its context.
 */
public final class FirebaseAnalytics {

    /** One logged event: its name and parameters (or null). */
    public static final class Event {
        public final String name;
        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params == null ? null : new Bundle(params);
        }
    }

    private static FirebaseAnalytics instance;

    private final List<Event> logged = new ArrayList<>();
    private final Map<String, String> userProperties = new HashMap<>();
    private boolean collectionEnabled = true;
    private String userId;

    private FirebaseAnalytics() {}

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    /** Stand-in only: the events logged so far. */
    public synchronized List<Event> logged() {
        return Collections.unmodifiableList(new ArrayList<>(logged));
    }

    public synchronized boolean isCollectionEnabled() {
        return collectionEnabled;
    }

    public synchronized void logEvent(String name, Bundle params) {
        logged.add(new Event(name, params));
    }

    public synchronized void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public synchronized void setUserProperty(String name, String value) {
        userProperties.put(name, value);
    }

    public synchronized void setUserId(String id) {
        userId = id;
    }

    public synchronized void resetAnalyticsData() {
        logged.clear();
        userProperties.clear();
        userId = null;
    }
}
