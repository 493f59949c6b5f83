/*
 * Receives analytics events from the global event bus and forwards them to Firebase Analytics and,
 * when the Google analytics feature flag is on, to a Google Analytics tracker. init first asks the
 * bus for the enabled flag through a ConfigRequest, then builds a manager that registers itself as
 * a subscriber. Events with both a name and params go to Firebase as they are. Others are logged
 * to Firebase under their category and, unless the category matches a blocked keyword, sent to the
 * tracker. Answering a ConfigRequest makes the manager unregister itself.
 */
package analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.privolor.feature.Config;

import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import app.events.Produce;

import app.logging.CrashLogger;
import app.util.Callback2;
import app.util.GlobalEventBus;
import app.util.MediaUtils;

public class AnalyticsManager {
    public static Queue<Object> eventQueue;
    /**
     * Matched as substrings of the lowercased category, so "ScreenView" is blocked by "screen".
     */
    public static List<String> blockedKeywords = Arrays.asList("session", "screen", "ads", "tap", "keyboardopen", "wavefirstopen", "gif");
    public static List<String> blankNames = Arrays.asList("");
    static boolean analyticsEnabled = false;
    private Tracker tracker;
    private FirebaseAnalytics firebaseAnalytics;

    private AnalyticsManager(Context context) {
        GlobalEventBus.getBus().register(this);
        if (Config.ANALYTICS_GOOGLE.isEnabled()) {
            this.tracker = GoogleAnalytics.getInstance(context).newTracker("UA-00000000-0");
            this.tracker.enableExceptionReporting(true);
            this.tracker.enableAdvertisingIdCollection(true);
            this.tracker.enableAutoActivityTracking(true);
        }
        eventQueue = new ConcurrentLinkedQueue();
        this.firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * The flag is queried before this manager exists and registers, so the manager being built
     * cannot answer that request.
     */
    public static boolean init(Context context) {
        boolean enabled = queryAnalyticsEnabled();
        new AnalyticsManager(context);
        return enabled;
    }

    /**
     * Returns whatever the flag holds once post returns, so it is true only if some subscriber ran
     * the callback with true during the post call; a later reply changes the static field but not
     * this return value.
     */
    private static boolean queryAnalyticsEnabled() {
        analyticsEnabled = false;
        GlobalEventBus.getBus().post(new ConfigRequest(new Callback2<Boolean>() {
            public void onResult(Boolean enabled) {
                AnalyticsManager.analyticsEnabled = enabled;
            }
        }));
        return analyticsEnabled;
    }

    public void unregister() {
        try {
            GlobalEventBus.getBus().unregister(this);
        } catch (Exception e) {
        }
    }

    @Produce
    public void isInit(InitEvent event) {
    }

    @Produce
    public void onAnalyticsEvent(AnalyticsEvent event) {
        // Firebase gets the bundle itself; a "valueToSum" entry is copied into "value" as a
        // double, defaulting to 0.0 if it is not stored as a double.
        if (!(event.params == null || event.name == null)) {
            if (this.firebaseAnalytics != null) {
                if (event.params.containsKey("valueToSum")) {
                    event.params.putDouble("value", event.params.getDouble("valueToSum", 0.0d));
                }
                this.firebaseAnalytics.logEvent(event.name, event.params);
                Log.d("AnalyticsManager", "mFirebaseAnalytics receives: " + event.name + " with params " + MediaUtils.bundleToString(event.params));
            }
        } else if (Config.ANALYTICS_GOOGLE.isEnabled()) {
            try {
                Bundle extraParams = new Bundle();
                if (event.action != null) {
                    extraParams.putString("action", event.action);
                }
                if (event.label != null) {
                    extraParams.putString("label", event.label);
                }
                // Events from the three-argument constructor have no name, so this fallback only
                // matters for a named event whose params are null.
                if (event.category == null) {
                    event.category = event.name;
                }
                this.firebaseAnalytics.logEvent(event.category, extraParams);
                Log.d("AnalyticsManager", "mFirebaseAnalytics receives: " + event.name + " with params " + MediaUtils.bundleToString(event.params));
            } catch (Exception e) {
                CrashLogger.recordException(e);
            }
            // A blocked category returns before the tracker send, so the event still reaches
            // Firebase above but not Google Analytics.
            try {
                for (String str : blockedKeywords) {
                    if (event.category.toLowerCase().contains(str)) {
                        return;
                    }
                }
            } catch (Exception e2) {
                CrashLogger.recordException(e2);
            }
            this.tracker.send(new HitBuilders.EventBuilder().setCategory(event.category).setAction(event.action).setLabel(event.label).build());
        }
    }

    @Produce
    public void onRelease(ConfigRequest event) {
        // Replies enabled to the requester, then unregisters, so this instance stops receiving
        // analytics events after its first ConfigRequest.
        if (!(event == null || event.callback == null)) {
            event.callback.onResult(Boolean.TRUE);
        }
        unregister();
    }

    public static class ConfigRequest {
        Callback2 callback;

        public ConfigRequest(Callback2 callback) {
            this.callback = callback;
        }
    }

    public static class InitEvent {
    }
}
