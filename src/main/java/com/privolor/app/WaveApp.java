/*
 * Application subclass that extends the base startup with theme tracking, event-bus registration,
 * Firebase Remote Config defaults, Joda-Time setup and broadcast receivers registered at runtime.
 * It installs a default uncaught-exception handler that swallows one Google Play services failure
 * raised off the main thread and forwards every other exception to the handler that was installed
 * before it. Its three on(...) methods take ApkStatusListener events after onCreate registers this
 * object on GlobalEventBus. As a Configuration.Provider it also supplies WorkManager's
 * configuration.
 */
package com.privolor.app;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.work.Configuration;

import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.privolor.feature.wavenotifications.NewPhoneWakeListener;
import com.privolor.keyboard.R;
import com.privolor.keyboard.woke.WokeHelper;
import com.privolor.receiver.ApkStatusListener;
import com.privolor.receiver.PowerConnectedReceiver;

import net.danlew.android.joda.JodaTimeAndroid;

import app.events.Produce;

import device.DeviceUtils;
import app.util.GlobalEventBus;

import app.settings.ThemeManager2;

public class WaveApp extends BaseWaveApp implements Configuration.Provider {

    private static Context appContext;

    private long mainThreadId;

    private Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler;

    private final Thread.UncaughtExceptionHandler uncaughtExceptionHandler =
            new Thread.UncaughtExceptionHandler() {

                @Override
                public void uncaughtException(Thread thread, Throwable ex) {

                    if (isGmsResultsException(thread, ex)) {

                        // ignore this exception
                        return;
                    }
                    // Unmatched exceptions go to the handler captured in onCreate just before this
                    // one was installed, so normal crash handling still happens for them.
                    defaultUncaughtExceptionHandler.uncaughtException(thread, ex);
                }
            };

    public static Context getAppContext() {
        return WaveApp.appContext;
    }

    private void recordMainThreadId() {
        // Application.onCreate runs on the main thread, so this stores the main thread's id for
        // isGmsResultsException to compare against.
        mainThreadId = Thread.currentThread().getId();
    }

    // Matches the "Results have already been set" failure thrown by Google Play services off the main thread.
    private boolean isGmsResultsException(Thread thread, Throwable e) {

        // Every condition must hold: a non-null throwable on a thread other than the main one,
        // whose top stack frame text contains the Play services package and whose message contains
        // the fixed phrase. Exceptions on the main thread therefore always reach the previous
        // handler.
        return (
                e != null &&
                        thread.getId() != mainThreadId &&
                        e.getStackTrace() != null &&
                        e.getStackTrace().length > 0 &&
                        e.getStackTrace()[0].toString().contains("com.google.android.gms") &&
                        e.getMessage().contains("Results have already been set"));
    }

    @Produce
    public void on(ApkStatusListener.DownloadedEvent eventData) {

        // Each event type maps to one fixed tracking label, and the event payload is not read.
        ThemeManager2.getInstance().track("NewThemeDownloaded");
    }

    @Produce
    public void on(ApkStatusListener.InstalledEvent eventData) {

        ThemeManager2.getInstance().track("NewThemeInstalled");
    }

    @Produce
    public void on(ApkStatusListener.SavedEvent eventData) {

        ThemeManager2.getInstance().track("NewThemeSaved");
    }

    @Override
    public void onCreate() {

        // super.onCreate runs first so that the static instance and the Dagger component exist
        // before the rest of startup uses the application.
        super.onCreate();
        Log.d("WaveKeyboardApp", "onCreate");
        WaveApp.appContext = getApplicationContext();

        DeviceUtils.isKnownDevice(this);

        ThemeManager2.getInstance().init(this);
        ThemeManager2.getInstance().track("app onCreate()");
        GlobalEventBus.getBus().register(this);
        WokeHelper.init(getApplicationContext());
        FirebaseApp.initializeApp(this);
        // The in-app defaults answer wherever no fetched value is active.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults);

        // The id must be recorded before the handler is installed, because the handler's filter
        // compares thread ids against it.
        recordMainThreadId();
        defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler);

        JodaTimeAndroid.init(this);

        // Since Android 8 these implicit broadcasts reach no receiver declared only in the
        // manifest; registered here they are heard while the process lives.
        registerReceiver(new PowerConnectedReceiver(), new IntentFilter(Intent.ACTION_POWER_CONNECTED), Context.RECEIVER_NOT_EXPORTED);
        registerReceiver(new NewPhoneWakeListener(), new IntentFilter(Intent.ACTION_USER_PRESENT), Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * WorkManager starts on its first use with this configuration (the wave notifications' worker).
     */
    @Override
    public Configuration getWorkManagerConfiguration() {
        // Builds the default configuration with no custom worker factory or executor.
        return new Configuration.Builder().build();
    }
}
