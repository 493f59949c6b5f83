/*
 * Keeps a foreground notification up while it asks ConfigManager for a config response, once per
 * incoming intent. Both onCreate and onHandleIntent post the same notification under ID 7. On
 * success, and only when the intent's "do_notify" extra is true, the service sends
 * DailyNotificationReceiver's reschedule broadcast. Every callback drops the foreground
 * notification. The worker thread then sleeps for sleepDuration before onHandleIntent returns,
 * which is when IntentService can stop.
 */
package com.privolor.service;

import android.app.IntentService;
import android.app.Notification;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.privolor.data.ConfigManager;
import com.privolor.data.ConfigResponse;
import com.privolor.keyboard.R;
import com.privolor.receiver.DailyNotificationReceiver;

import app.logging.CrashLogger;

import java.util.concurrent.TimeUnit;

import app.notification.NotificationChannelHelper;

/**
 * Call ConfigManager and start/stop the service
 */
@Deprecated
public class ConfigUpdateService extends IntentService {

    /**
     * How long onHandleIntent blocks after starting the request: 2 minutes, that is 120000 ms.
     */
    long sleepDuration = TimeUnit.MINUTES.toMillis(2);

    public ConfigUpdateService() {
        // The name here labels IntentService's worker thread.
        super("NotificatioNService");
    }

    private Notification createNotification() {
        NotificationChannelHelper.createNotificationChannels(getApplicationContext());
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, "services")
                        .setSmallIcon(R.drawable.ic_stat_default)
                        .setContentTitle(getString(R.string.services_notification_title))
                        .setContentText(getString(R.string.services_notification_text));
        return mBuilder.build();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        int servicesNotificationID = 7;
        // ID 7 matches the one in onHandleIntent, so both calls post the same notification.
        startForeground(servicesNotificationID, createNotification());
        CrashLogger.logBreadcrumb("ConfigUpdateService", "onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the notification as the service ends.
        stopForeground(true);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // re-start the service in the foreground
        int servicesNotificationID = 7;
        // This is repeated for each intent because the callbacks call stopForeground(true), which
        // would leave a later intent running without foreground status.
        startForeground(servicesNotificationID, createNotification());
        CrashLogger.logBreadcrumb("ConfigUpdateService", "startForeground");

        // True only when the extra is present and set to true; a missing extra counts as false.
        boolean doNotify = intent.hasExtra("do_notify")
                           && intent.getBooleanExtra("do_notify", false);

        // A final copy, so the anonymous callback can capture it.
        final boolean notify = doNotify;

        Log.d("DNotificationService", "onHandleIntent start ");

        ConfigManager.getResponse(getApplicationContext(), new ConfigManager.Callback() {
            @Override
            public void onDataError() {
                Log.d("DNotificationService", "onHandleIntent ConfigManager onDataError");
                // stop the service in the foreground
                stopForeground(true);
            }

            @Override
            public void onHttpError() {
                Log.d("DNotificationService", "onHandleIntent ConfigManager onHttpError");
                stopForeground(true);
            }

            @Override
            public void onSuccess(ConfigResponse response) {
                Log.d("DNotificationService", "onHandleIntent ConfigManager onSuccess " + response.hasRecommendedApp());
                // Reschedules the daily notification only for intents that asked for it.
                if (notify)
                    DailyNotificationReceiver.sendRescheduleBroadcast(ConfigUpdateService.this, true);

                stopForeground(true);
            }
        });

        try {
            // Keeps the worker thread busy for sleepDuration; an interrupt ends the wait early and
            // only prints the trace.
            Thread.sleep(sleepDuration);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Log.d("DNotificationService", "onHandleIntent end ");

    }

}
