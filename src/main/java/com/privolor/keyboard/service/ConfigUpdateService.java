/*
 * Fetches configuration through ConfigManager on the IntentService worker thread and, when the
 * launching intent asks for it, fires the daily notification trigger after the fetch succeeds.
 * launch() puts the do_notify flag into the intent that onHandleIntent reads; data and HTTP errors
 * are only logged. After issuing the request the worker thread sleeps for sleepMillis, so queued
 * intents are handled one after another, each holding the thread that long.
 */
package com.privolor.keyboard.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.privolor.keyboard.data.ConfigManager;
import com.privolor.keyboard.data.ConfigResponse;
import com.privolor.keyboard.receiver.DailyNotificationReceiver;

import java.util.concurrent.TimeUnit;

public class ConfigUpdateService extends IntentService {

    /**
     * Two minutes, i.e. 120000 ms, that onHandleIntent blocks after starting the config request.
     */
    long sleepMillis = TimeUnit.MINUTES.toMillis(2);

    public ConfigUpdateService() {
        super("NotificatioNService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Final so the anonymous callback can read it; a missing extra gives false, so no trigger
        // is sent.
        final boolean doNotify = intent.getBooleanExtra("do_notify", false);

        Log.d("DNotificationService", "onHandleIntent start ");

        ConfigManager.getResponse(getApplicationContext(), new ConfigManager.Callback() {
            @Override
            public void onDataError() {
                Log.d("DNotificationService", "onHandleIntent ConfigManager onDataError");
            }

            @Override
            public void onHttpError() {
                Log.d("DNotificationService", "onHandleIntent ConfigManager onHttpError");
            }

            @Override
            public void onSuccess(ConfigResponse config) {
                Log.d("DNotificationService", "onHandleIntent ConfigManager onSuccess " + config.hasRecommendedApp());
                if (doNotify) {
                    DailyNotificationReceiver.sendServiceTrigger(ConfigUpdateService.this, true);
                }
            }
        });

        // Keep the service alive while the asynchronous config request completes
        try {
            Thread.sleep(sleepMillis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Log.d("DNotificationService", "onHandleIntent end ");
    }

    public static void launch(Context context, boolean doNotify) {
        Intent service = new Intent(context, ConfigUpdateService.class);
        service.putExtra("do_notify", doNotify);
        context.startService(service);
    }
}
