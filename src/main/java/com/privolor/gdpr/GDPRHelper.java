/*
 * Static helpers for privacy state. GDPR and CCPA flags are stored through MultiprocessPreferences
 * so that other processes can read them. Consent, policy acceptance and tracking flags use the
 * default SharedPreferences directly. disableTracking and enableTracking store the tracking flag
 * and then switch collection off or on in each analytics SDK.
 */
package com.privolor.gdpr;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.singular.sdk.Singular;
import com.privolor.helper.MultiprocessPreferences;

public class GDPRHelper {

    /**
     * PENDING while a consent request runs, ASK_USER when a form must be shown, and DONE once
     * ConsentManager's flow has settled in any way.
     */
    public enum GdprStatus {
        PENDING, ASK_USER, DONE
    }
    /**
     * Reads through the content provider, so the value is seen across processes; the result is
     * false when the key has never been written.
     */
    public static boolean isGdprUser(Context context) {
        return MultiprocessPreferences.getPreferences(context)
                .readBoolean("key_pref_is_gdpr_user", false);
    }

    public static boolean isCcpaUser(Context context) {
        return MultiprocessPreferences.getPreferences(context)
                .readBoolean("key_pref_is_ccpa_user", false);
    }

    /**
     * True if either of the two stored flags is true.
     */
    public static boolean isRegulatedUser(Context context) {
        return isGdprUser(context) || isCcpaUser(context);
    }

    public static void setCcpaUser(Context context, boolean isUser) {
        MultiprocessPreferences.getPreferences(context)
                .edit().putBoolean("key_pref_is_ccpa_user", isUser).apply();
    }

    /**
     * apply on the provider's editor inserts the value through the content provider, which writes
     * it to the preference file and sends change notifications.
     */
    public static void setGdprUser(Context context, boolean isUser) {
        MultiprocessPreferences.getPreferences(context)
                .edit().putBoolean("key_pref_is_gdpr_user", isUser).apply();
    }


    public static boolean isConsentGiven(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        return pref.getBoolean("key_pref_consent", false);
    }

    /**
     * apply writes to memory at once and to disk asynchronously, so a read right after a set
     * already sees the new value.
     */
    public static void setConsentGiven(Context context, boolean val) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        pref.edit().putBoolean("key_pref_consent", val).apply();
    }

    public static boolean isDataTrackingEnabled(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Unlike the other flags, tracking counts as enabled when nothing has been stored.
        return pref.getBoolean("key_pref_data_tracking_enabled", true);
    }

    public static void setDataTracking(Context context, boolean isDataTracking) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        pref.edit().putBoolean("key_pref_data_tracking_enabled", isDataTracking).apply();
    }

    public static boolean isPolicyAccepted(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getBoolean("key_pref_policy_accepted", false);
    }

    public static void setPolicyAccepted(Context context, boolean val) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        pref.edit().putBoolean("key_pref_policy_accepted", val).apply();
    }
    /**
     * The flag is stored before any SDK is touched, so the preference already reads false even if
     * one of the later SDK calls throws.
     */
    public static void disableTracking(Context context) {
        setDataTracking(context, false);
        // Google Analytics
        GoogleAnalytics.getInstance(context).setAppOptOut(true);

        // Facebook
        FacebookSdk.setAutoLogAppEventsEnabled(false);

        // Firebase Analytics
        FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(false);
        // Firebase Crashlytics
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false);

        // Singular SDK
        Singular.stopAllTracking();
    }

    /**
     * Each SDK is switched back on in the same order as disableTracking; Singular is resumed
     * rather than started again.
     */
    public static void enableTracking(Context context) {
        setDataTracking(context, true);
        // Google Analytics
        GoogleAnalytics.getInstance(context).setAppOptOut(false);

        // Facebook
        FacebookSdk.setAutoLogAppEventsEnabled(true);

        // Firebase Analytics
        FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(true);
        // Firebase Crashlytics
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        // Singular SDK
        Singular.resumeAllTracking();
    }

    /**
     * Deletes the app-private file gaClientId and clears Firebase Analytics data; the stored
     * consent and tracking flags are left unchanged.
     */
    public static void resetAnalytics(Context context) {
        context.deleteFile("gaClientId");
        FirebaseAnalytics.getInstance(context).resetAnalyticsData();
    }
}
