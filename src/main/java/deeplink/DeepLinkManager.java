package deeplink;

import android.content.Context;
import android.os.Bundle;

import analytics.AnalyticsEvent;

/**
 * The package the app was opened for through a deep link, and the analytics events about it.
 */
public class DeepLinkManager {

    /**
     * The deep-linked package; null when the app was not opened through a deep link.
     */
    public static String deepLinkPackageName;

    public static void sendEvent(Context context, String eventName, String packageName) {
        Bundle params = new Bundle();
        params.putString("package_name", packageName);
        AnalyticsEvent.logEventWithParams(eventName, params);
    }
}
