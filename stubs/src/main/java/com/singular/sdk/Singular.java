// Stand-in for the Singular SDK (singular_sdk) com.singular.sdk.Singular: records what it is given (see events(),
// adRevenues()) and the tracking switch, and sends nothing.
package com.singular.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Singular {
    private static final List<String> EVENTS = new ArrayList<>();
    private static final List<SingularAdData> AD_REVENUES = new ArrayList<>();
    private static SingularConfig config;
    private static boolean trackingStopped;

    /** Stand-in only: the events so far. */
    public static synchronized List<String> events() {
        return Collections.unmodifiableList(new ArrayList<>(EVENTS));
    }

    /** Stand-in only: the ad revenues so far. */
    public static synchronized List<SingularAdData> adRevenues() {
        return Collections.unmodifiableList(new ArrayList<>(AD_REVENUES));
    }

    public static synchronized boolean init(Context context, SingularConfig singularConfig) {
        config = singularConfig;
        return true;
    }

    public static synchronized boolean event(String name) {
        if (trackingStopped) return false;
        EVENTS.add(name);
        return true;
    }

    public static synchronized void adRevenue(SingularAdData data) {
        if (trackingStopped) return;
        AD_REVENUES.add(data);
    }

    public static synchronized void stopAllTracking() {
        trackingStopped = true;
    }

    public static synchronized void resumeAllTracking() {
        trackingStopped = false;
    }

    public static synchronized boolean isAllTrackingStopped() {
        return trackingStopped;
    }
}
