/*
 * Sends named analytics events and one user property to Firebase Analytics. Each log method builds
 * an optional Bundle of string parameters and passes it through one private method that catches
 * failures instead of throwing. No state is kept besides the analytics handle, so the methods can
 * be called in any order.
 */
package app.common;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import app.util.StringUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsHelper {
    private final FirebaseAnalytics analytics;

    public AnalyticsHelper(Context context) {
        this.analytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Every event goes through here, so a failure in the analytics call is written to the error
     * log and never reaches the caller. A null bundle sends the event with no parameters.
     */
    private void logEvent(String eventName, Bundle bundle) {
        try {
            this.analytics.logEvent(eventName, bundle);
        } catch (Exception e) {
            Log.e("FirebaseEventsHelper", "sendEvent", e);
        }
    }

    public void logScreenView(String screenName) {
        Log.d("FirebaseEventsHelper", "sendScreenViewEvent + " + screenName);
        Bundle bundle = new Bundle();
        bundle.putString("name", screenName);
        logEvent("screen_view", bundle);
    }

    /**
     * Sets a user property rather than logging an event, so the value stays attached to later
     * events; failures are logged the same way as in logEvent.
     */
    public void setSplitVariant(String variant) {
        try {
            this.analytics.setUserProperty("custom_split_var", variant);
        } catch (Exception e) {
            Log.e("FirebaseEventsHelper", "sendSplitVariant", e);
        }
    }

    public void logUnityErrorShortname() {
        logEvent("unity_error_shortname", null);
    }

    public void logUnityShortnamePreview() {
        logEvent("unity_shortname_use_preview", null);
    }

    /**
     * Logs only when at least one argument passes the isNotEmpty check, and adds each key only for
     * its own passing argument. For example, background "snow" with an empty touch sends just
     * bg=snow, and two empty values send nothing at all.
     */
    public void logVfxApply(String background, String touch) {
        boolean haveBackground = StringUtils.isNotEmpty(background);
        boolean haveTouch = StringUtils.isNotEmpty(touch);
        if (haveBackground || haveTouch) {
            Bundle bundle = new Bundle();
            if (haveBackground) {
                bundle.putString("bg", background);
            }
            if (haveTouch) {
                bundle.putString("touch", touch);
            }
            logEvent("Vfx_Click_Apply", bundle);
        }
    }

    public void logVfxLocked(String vfxName) {
        Bundle bundle = new Bundle();
        bundle.putString("vfx_name", vfxName);
        logEvent("Vfx_Click_Locked", bundle);
    }

    public void logShowScreen(String shortname) {
        Bundle bundle = new Bundle();
        bundle.putString("shortname", shortname);
        // The Screen parameter is fixed, so only the shortname changes between calls.
        bundle.putString("Screen", "screen_effects");
        logEvent("Show_Screen", bundle);
    }

    public void logVfxUnlocked(String vfxName) {
        Bundle bundle = new Bundle();
        bundle.putString("vfx_name", vfxName);
        logEvent("Vfx_Unlocked", bundle);
    }
}
