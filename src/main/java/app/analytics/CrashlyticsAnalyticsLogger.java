/*
 * Forwards every event unchanged to the injected connector, passing the fixed origin string "clx"
 * ahead of the event name and parameters.
 */
package app.analytics;

import android.os.Bundle;

import app.connector.AnalyticsConnector;

public class CrashlyticsAnalyticsLogger implements EventLogger {

    private final AnalyticsConnector analytics;

    public CrashlyticsAnalyticsLogger(AnalyticsConnector analyticsConnector) {
        this.analytics = analyticsConnector;
    }

    @Override
    public void logEvent(String name, Bundle params) {
        analytics.logEvent(
                "clx",
                name,
                params);
    }
}
