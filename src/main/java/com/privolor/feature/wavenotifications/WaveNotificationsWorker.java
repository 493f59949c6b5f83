/*
 * Runs as WorkManager work that reschedules itself on every run and shows the next pending wave
 * notification. doWork first enqueues a fresh one-time request under the unique name
 * "WaveNotificationsJobService". The request waits 30 minutes, needs a connected network, uses a
 * linear 30-second backoff and replaces any pending request. Then doWork asks
 * WaveNotificationsHelper.selectNextNotification for a notification and, if there is one, starts
 * InvisibleActivity with it as a Serializable extra.
 */
package com.privolor.feature.wavenotifications;

import android.content.Context;
import android.content.Intent;

import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.privolor.feature.wavenotifications.model.WaveNotification;

import app.offer.WaveNotificationsHelper;

import java.util.concurrent.TimeUnit;

public class WaveNotificationsWorker extends Worker {

    /**
     * Minute counts expressed in seconds, for example 31 minutes gives 1860.
     */
    public static final int ONE_MINUTE_IN_SECONDS = (int) TimeUnit.MINUTES.toSeconds(1);
    public static final int TWO_MINUTES_IN_SECONDS = (int) TimeUnit.MINUTES.toSeconds(2);
    public static final int FOUR_MINUTES_IN_SECONDS = (int) TimeUnit.MINUTES.toSeconds(4);
    public static final int FIVE_MINUTES_IN_SECONDS = (int) TimeUnit.MINUTES.toSeconds(5);
    public static final int THIRTY_MINUTES_IN_SECONDS = (int) TimeUnit.MINUTES.toSeconds(30);
    public static final int THIRTY_ONE_MINUTES_IN_SECONDS = (int) TimeUnit.MINUTES.toSeconds(31);

    public static final int DEFAULT_INTERVAL_SECONDS = THIRTY_MINUTES_IN_SECONDS;
    public static final int ALTERNATE_INTERVAL_SECONDS = THIRTY_ONE_MINUTES_IN_SECONDS;

    /**
     * Delay of the first run that WaveNotificationsHelper.initialize schedules.
     */
    public static final int INITIAL_DELAY_SECONDS = ONE_MINUTE_IN_SECONDS;


    public WaveNotificationsWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }


    private void enqueueWork(Context context) {
        Data.Builder dataBuilder = new Data.Builder();
        // Tags the request's input data with the same name used for the unique work.
        dataBuilder.putString("worker_name", "WaveNotificationsJobService");

        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        OneTimeWorkRequest worker = new OneTimeWorkRequest
                .Builder(WaveNotificationsWorker.class)
                .setInitialDelay(DEFAULT_INTERVAL_SECONDS, TimeUnit.SECONDS)
                .setBackoffCriteria(BackoffPolicy.LINEAR, 30, TimeUnit.SECONDS)
                .setConstraints(constraints)
                .setInputData(dataBuilder.build())
                .build();

        // REPLACE keeps at most one pending request, so repeated runs or calls never stack up
        // copies.
        WorkManager.getInstance(context)
                .enqueueUniqueWork("WaveNotificationsJobService", ExistingWorkPolicy.REPLACE, worker);
    }

    private void showPendingNotification() {
        WaveNotification pendingNotification = WaveNotificationsHelper.selectNextNotification(getApplicationContext());
        // Nothing is launched when the helper has no notification or returns an empty one.
        if (pendingNotification == null || pendingNotification.isEmpty()) {
            return;
        }

        Intent intent = new Intent(getApplicationContext(), InvisibleActivity.class);
        intent.putExtra("extra_notification_data", pendingNotification);
        // NEW_TASK is needed to start an activity from the application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(intent);
    }

    @Override
    public void onStopped() {

    }

    @Override
    public ListenableWorker.Result doWork() {

        // Rescheduling comes before showing, so the 30-minute chain continues even if showing
        // throws.
        enqueueWork(getApplicationContext());
        showPendingNotification();

        return ListenableWorker.Result.success();
    }
}
