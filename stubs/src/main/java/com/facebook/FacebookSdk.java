// Stand-in for the Facebook SDK (facebook-core) com.facebook.FacebookSdk: keeps the context and the settings it
// is given and does nothing else. Like the real SDK (which starts itself from a content provider), it answers the
// application context before sdkInitialize was called.
package com.facebook;

import android.app.Application;
import android.content.Context;

public final class FacebookSdk {

    private static Context applicationContext;
    private static boolean autoLogAppEventsEnabled = true;
    private static boolean initialized;

    private FacebookSdk() {}

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
        initialized = true;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static synchronized Context getApplicationContext() {
        if (applicationContext == null) {
            applicationContext = currentApplication();
        }
        return applicationContext;
    }

    public static synchronized void setAutoLogAppEventsEnabled(boolean enabled) {
        autoLogAppEventsEnabled = enabled;
    }

    public static synchronized boolean getAutoLogAppEventsEnabled() {
        return autoLogAppEventsEnabled;
    }

    private static Context currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
