// Stand-in for Firebase Crashlytics (firebase-crashlytics) com.google.firebase.crashlytics.FirebaseCrashlytics:
// records the exceptions, log lines and keys it is given (see recorded()/logs()/keys()) and sends nothing.
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Exceptions, log lines and custom keys stay in memory and nothing is sent, unlike Firebase
 * Crashlytics, which writes them into crash reports and uploads them. Here they are kept even
 * while collection is disabled.
 */
public class FirebaseCrashlytics {

    private static FirebaseCrashlytics instance;

    private final List<Throwable> recorded = new ArrayList<>();
    private final List<String> logs = new ArrayList<>();
    private final Map<String, Object> keys = new HashMap<>();
    private boolean collectionEnabled = true;
    private String userId;

    private FirebaseCrashlytics() {}

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) instance = new FirebaseCrashlytics();
        return instance;
    }

    /** Stand-in only: the exceptions recorded so far. */
    public synchronized List<Throwable> recorded() {
        return Collections.unmodifiableList(new ArrayList<>(recorded));
    }

    /** Stand-in only: the log lines so far. */
    public synchronized List<String> logs() {
        return Collections.unmodifiableList(new ArrayList<>(logs));
    }

    /** Stand-in only: the custom keys set so far. */
    public synchronized Map<String, Object> keys() {
        return Collections.unmodifiableMap(new HashMap<>(keys));
    }

    public synchronized void recordException(Throwable throwable) {
        if (throwable == null) return;
        recorded.add(throwable);
    }

    public synchronized void log(String message) {
        logs.add(message);
    }

    public synchronized void setUserId(String identifier) {
        userId = identifier;
    }

    public synchronized void setCustomKey(String key, String value) {
        keys.put(key, value);
    }

    public synchronized void setCustomKey(String key, boolean value) {
        keys.put(key, value);
    }

    public synchronized void setCustomKey(String key, int value) {
        keys.put(key, value);
    }

    public synchronized void setCustomKey(String key, long value) {
        keys.put(key, value);
    }

    public synchronized void setCustomKey(String key, float value) {
        keys.put(key, value);
    }

    public synchronized void setCustomKey(String key, double value) {
        keys.put(key, value);
    }

    public synchronized void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public synchronized boolean isCrashlyticsCollectionEnabled() {
        return collectionEnabled;
    }
}
