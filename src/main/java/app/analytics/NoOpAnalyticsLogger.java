/*
 * Discards every event and only writes an info line saying the Crashlytics event is not sent to
 * Firebase.
 */
package app.analytics;

import android.os.Bundle;

import app.logging.KeyboardViewApi;

public class NoOpAnalyticsLogger implements EventLogger {

    @Override
    public void logEvent(String name, Bundle params) {
        KeyboardViewApi.getInstance().info("Skipping logging Crashlytics event to Firebase, no Firebase Analytics");
    }
}
