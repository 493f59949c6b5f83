/*
 * Runs a one-shot job that first reschedules itself and then launches InvisibleActivity with any
 * pending wave notification. Each run queues the next through FirebaseJobDispatcher with a 30 to
 * 31 minute window and an any-network constraint, so runs repeat about every half hour for as long
 * as the chain continues.
 */
package com.privolor.feature.wavenotifications;

import android.content.Context;
import android.content.Intent;

import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;
import com.privolor.feature.wavenotifications.model.WaveNotification;

import java.util.concurrent.TimeUnit;

/**
 * Job service for Waves Notifications
 */
public class WaveNotificationsJobService extends JobService {
    static {
        // Results are not used
        TimeUnit.MINUTES.toSeconds(1);
        TimeUnit.MINUTES.toSeconds(2);
    }

    public static final int longDelaySeconds = (int) TimeUnit.MINUTES.toSeconds(4);
    public static final int longDelayEndSeconds = (int) TimeUnit.MINUTES.toSeconds(5);
    /**
     * 1800 and 1860 seconds; these reach the trigger through jobWindowStart and jobWindowEnd.
     */
    public static final int windowStartSeconds = (int) TimeUnit.MINUTES.toSeconds(30);
    public static final int windowEndSeconds = (int) TimeUnit.MINUTES.toSeconds(31);

    public static final int jobWindowStart = windowStartSeconds;
    public static final int jobWindowEnd = windowEndSeconds;

    /**
     * The fixed tag together with setReplaceCurrent(true) makes a new schedule replace any pending
     * one, keeping a single job queued; Lifetime.FOREVER keeps it across reboots, and mustSchedule
     * throws if scheduling fails instead of returning a result code.
     */
    private void scheduleJob(Context context) {
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
        Job myJob = dispatcher.newJobBuilder()
                .setService(WaveNotificationsJobService.class)
                .setTag("WaveNotificationsJobService")
                .setRecurring(false)
                .setLifetime(Lifetime.FOREVER)
                .setTrigger(Trigger.executionWindow(jobWindowStart, jobWindowEnd))
                .setReplaceCurrent(true)
                .setRetryStrategy(RetryStrategy.DEFAULT_LINEAR)
                .setConstraints(Constraint.ON_ANY_NETWORK)
                .build();
        dispatcher.mustSchedule(myJob);
    }

    /**
     * Starts the activity only for a non-null, non-empty notification; FLAG_ACTIVITY_NEW_TASK is
     * needed because the application context is not an activity.
     */
    private void showNotification() {
        WaveNotification notification = NotificationHelper.getPendingNotification(getApplicationContext());

        if (notification != null && !notification.isEmpty()) {
            Intent intent = new Intent(getApplicationContext(), InvisibleActivity.class);
            intent.putExtra("extra_notification_data", notification);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(intent);
        }
    }

    @Override
    public boolean onStartJob(JobParameters job) {
        // Rescheduling before showing keeps the chain alive whether or not a notification is
        // shown.
        scheduleJob(getApplicationContext());
        showNotification();
        // False tells the dispatcher all work finished synchronously, so the job is complete.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        // False asks for no retry of an interrupted run; the next run was already scheduled in
        // onStartJob.
        return false;
    }

}
