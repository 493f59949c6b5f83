/*
 * Keeps per-user activity records in default shared preferences under PrefKey names: install date,
 * first installed version, last active time and whether the trial fullscreen was seen. Session
 * counts and the daily-active window live in named cooldown helpers. getInstance lazily builds one
 * shared instance from the first context it receives. The version code is read once, at
 * construction. trackDailyActive sends its analytics event and then waits out a 14-hour timer
 * before sending again.
 */
package com.privolor.statistics;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import app.util.CooldownPrefs;
import app.util.CooldownTimer;

import analytics.AnalyticsEvent;

public class UserActivity {

    private static UserActivity instance;

    private final WeakReference<Context> contextRef;

    private final CooldownPrefs sessionCounter;
    private final CooldownPrefs deepLinkSessionCounter;
    private int versionCode;
    CooldownTimer dailyActiveCounter;
    SharedPreferences prefs;




    public UserActivity(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            // If the package lookup fails, the stack trace is printed and versionCode stays 0.
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();


        }
        contextRef = new WeakReference<>(context);
        sessionCounter = new CooldownPrefs(context, "user_activity_session_counter");
        deepLinkSessionCounter = new CooldownPrefs(context, "user_activity_deep_link_session_counter");
        dailyActiveCounter = new CooldownTimer(context, "daily_active_counter", TimeUnit.HOURS.toMillis(14));
    }

    /**
     * Not synchronized. The context from the first call is the one used, and later contexts are
     * ignored.
     */
    public static UserActivity getInstance(Context context) {
        if (instance == null) {
            instance = new UserActivity(context);
        }
        return instance;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public CooldownPrefs getDeepLinkSessionCounter() {
        return deepLinkSessionCounter;
    }

    /**
     * Returns 0 until setFirstInstallVersion has been called.
     */
    public int getFirstInstallVersion() {
        return prefs.getInt(PrefKey.first_install_version.name(), 0);
    }

    public long getInstallDateMs() {
        long defaultValue = 0;
        // Returns 0 until saveInstallDate has run.
        long installDateMs = prefs.getLong(PrefKey.install_date_ms.name(), defaultValue);
        return installDateMs;
    }

    public CooldownPrefs getSessionCounter() {
        return sessionCounter;
    }

    public void trackDailyActive() {
        if (dailyActiveCounter.isCooldownOver()) {
            dailyActiveCounter.start();
            AnalyticsEvent.logEvent("DailyActiveUserUniversal");
        } else {
            // toHours truncates, so 3.5 hours remaining logs as 3.
            Log.d("UserActivity", "isActiveUniversal() not sending event yet, remaining " + TimeUnit.MILLISECONDS.toHours(dailyActiveCounter.remainingMs()) + " hours");
        }
    }

    public boolean isFirstSessionForDeepLink() {
        int sessionCount = getSessionCounter().getCount();
        int deepLinkSession = getDeepLinkSessionCounter().getCount();
        Log.d("UserActivity", "isFirstSessionForDeepLink()" +
                " session count " + sessionCount +
                " deepLink count " + deepLinkSession
        );

        // The deep-link count is only logged. The result depends solely on the session count being
        // exactly 1.
        return sessionCount == 1;
    }

    public void saveLastActiveTime() {
        // apply writes to disk in the background, while the new value is readable at once through
        // the same preferences.
        prefs.edit().putLong(PrefKey.last_active_ms.name(), System.currentTimeMillis()).apply();
    }

    public void setFirstInstallVersion(int versionCode) {
        prefs.edit().putInt(PrefKey.first_install_version.name(), versionCode).apply();
    }

    public void saveInstallDate() {
        prefs.edit().putLong(PrefKey.install_date_ms.name(), System.currentTimeMillis()).apply();
    }

    public boolean hasSeenTrialFullscreen() {
        return prefs.getBoolean(PrefKey.seen_trial_fullscreen.name(), false);
    }

    public void setSeenTrialFullscreen(boolean b) {
        prefs.edit().putBoolean(PrefKey.seen_trial_fullscreen.name(), b).apply();
    }

    enum PrefKey {
        install_date_ms,
        last_active_ms,
        first_install_version,
        seen_trial_fullscreen

    }

}
