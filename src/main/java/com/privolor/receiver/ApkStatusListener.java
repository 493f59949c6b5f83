/*
 * Reacts to package install and removal broadcasts. It reloads the theme list, logs analytics for
 * installs whose package name contains the checked prefix, and falls back to the default theme
 * when the selected theme's package is removed. Every broadcast then posts a whole-theme reset
 * event so listeners rebuild. The nested classes are event types for the event bus, and
 * onThemePackageChanged is an empty hook that subclasses override to react to a theme install or
 * to the loss of the selected theme.
 */
package com.privolor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.privolor.navigation.events.ReinitEvent;

import app.settings.ThemeManager;
import app.settings.ThemeManager2;
import app.util.GlobalEventBus;
import app.util.MediaUtils;
import config.AppConfig;

public class ApkStatusListener extends BroadcastReceiver {
    public static class PackageAddedEvent {
        public String packageName;

        public PackageAddedEvent(String packageName) {
            this.packageName = packageName;
        }
    }

    public static class PackageRemovedEvent {
        public String packageName;

        public PackageRemovedEvent(String packageName) {
            this.packageName = packageName;
        }
    }

    public static class ApkStatusEvent {
    }

    public static class NewThemeInstalledEvent {
    }

    public static class NewThemeDownloadedEvent {
    }

    public static class DownloadedEvent {
    }

    public static class InstalledEvent {
    }

    public static class SavedEvent {
    }

    /**
     * Called after a theme package install and after the selected theme's package is removed; the
     * base implementation does nothing.
     */
    protected void onThemePackageChanged(Context context) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
       Log.d("ApkStatusListener", "onReceive " + MediaUtils.intentToString(intent));
       String action = intent.getAction().toString();
       // Runs before either branch, so the reloaded theme data already includes the added or
       // removed package when the reset event is posted.
       ThemeManager2.getInstance().reload("apkstatus");

       if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
            try {
                // Package broadcast data is a package URI, so the text after the last colon is the
                // package name; for example "package:a.b.c" gives "a.b.c".
                String tmpPackageName = intent.getData().toString();
                tmpPackageName = tmpPackageName.substring(tmpPackageName.lastIndexOf(":") + 1);

                // Only matching names post an ApkStatusEvent and log analytics; other packages
                // skip straight to the reset event.
                if (tmpPackageName.contains("com.privolor")) {
                    GlobalEventBus.getBus().post(new ApkStatusEvent());

                    Bundle b = new Bundle();
                    // The bundle key is the app's label string and the value is the package name.
                    b.putString(context.getResources().getString(context.getApplicationContext().getApplicationInfo().labelRes), tmpPackageName);
                    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
                    // The checks run in order, so a name that matches the theme prefix is logged
                    // as a theme even if it would match a later check; only theme installs call
                    // the hook.
                    if (tmpPackageName.contains(AppConfig.THEME_PACKAGE_PREFIX)) {
                        firebaseAnalytics.logEvent("Keyboard_Theme_Installed", b);
                        onThemePackageChanged(context);
                    } else if (tmpPackageName.contentEquals(AppConfig.KEYBOARD_PACKAGE))
                        firebaseAnalytics.logEvent("Wave_Keyboard_Installed", b);
                    else if(tmpPackageName.contains(AppConfig.LIVE_WALLPAPER_PACKAGE)){
                        firebaseAnalytics.logEvent("Wave_LW_Installed", b);
                    }else if(tmpPackageName.contains("com.privolor.jellybearcrush")){
                        firebaseAnalytics.logEvent("JellyBearCrush_Installed", b);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
            String tmpPackageName = intent.getData().toString();
            tmpPackageName = tmpPackageName.substring(tmpPackageName.lastIndexOf(":") + 1);
            tmpPackageName.toString();

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Compares the removed package with the stored selected theme package, which has a
            // default when none is stored; only removal of that exact package changes the
            // selection.
            String prefPackageName = prefs.getString("selected.theme.package", "wave.keyboard.green");

            if (tmpPackageName.equals(prefPackageName)) {
                // The selection switches to the default theme before the hook and the reset event,
                // so listeners see the new choice.
                ThemeManager.getInstance(context).selectTheme(ThemeManager2.getInstance().getDefaultTheme());
                onThemePackageChanged(context);
            }
        }

        // Posted for every action received, including uninstalls of unrelated packages.
        GlobalEventBus.getBus().post(new ReinitEvent(ReinitEvent.Type.wholeThemeReset));
    }
}
