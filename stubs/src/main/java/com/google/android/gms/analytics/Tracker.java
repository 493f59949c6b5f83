// Stand-in for Google Analytics v4 (play-services-analytics) com.google.android.gms.analytics.Tracker: records the
// settings and the hits it is sent (see sent()); nothing is sent anywhere.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final String trackingId;
    private final List<Map<String, String>> sent = new ArrayList<>();
    private boolean exceptionReporting;
    private boolean advertisingIdCollection;
    private boolean autoActivityTracking;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    /** Stand-in only: the hits sent so far. */
    public synchronized List<Map<String, String>> sent() {
        return Collections.unmodifiableList(new ArrayList<>(sent));
    }

    public synchronized void send(Map<String, String> params) {
        sent.add(params);
    }

    public void enableExceptionReporting(boolean enable) {
        exceptionReporting = enable;
    }

    public void enableAdvertisingIdCollection(boolean enable) {
        advertisingIdCollection = enable;
    }

    public void enableAutoActivityTracking(boolean enable) {
        autoActivityTracking = enable;
    }
}
