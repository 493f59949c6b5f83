// Stand-in for firebase-jobdispatcher (com.firebase:firebase-jobdispatcher, deprecated, not on Maven Central)
// com.firebase.jobdispatcher.GooglePlayDriver: the real one hands jobs to Google Play services; this one hands them
// to Android's JobScheduler (the job's service must then be declared with android.permission.BIND_JOB_SERVICE).
package com.firebase.jobdispatcher;

import android.Manifest;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.PersistableBundle;

public class GooglePlayDriver implements Driver {

    static final String EXTRA_TAG = "com.firebase.jobdispatcher.tag";

    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext();
    }

    static int jobId(String tag) {
        return tag.hashCode();
    }

    private JobScheduler scheduler() {
        return (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    @Override
    public boolean isAvailable() {
        return scheduler() != null;
    }

    @Override
    public int schedule(Job job) {
        JobScheduler scheduler = scheduler();
        if (scheduler == null) return FirebaseJobDispatcher.SCHEDULE_RESULT_NO_DRIVER_AVAILABLE;
        int id = jobId(job.getTag());
        if (!job.shouldReplaceCurrent() && scheduler.getPendingJob(id) != null) return FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS;
        PersistableBundle extras = new PersistableBundle();
        extras.putString(EXTRA_TAG, job.getTag());
        JobInfo.Builder b = new JobInfo.Builder(id, new ComponentName(context, job.getService())).setExtras(extras);
        Trigger.ExecutionWindow window = job.getTrigger();
        if (job.isRecurring()) {
            b.setPeriodic(Math.max(window.getWindowEnd(), 15 * 60) * 1000L);
        } else {
            b.setMinimumLatency(window.getWindowStart() * 1000L);
            b.setOverrideDeadline(window.getWindowEnd() * 1000L);
        }
        int c = job.getConstraints();
        if ((c & Constraint.ON_UNMETERED_NETWORK) != 0) b.setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED);
        else if ((c & Constraint.ON_ANY_NETWORK) != 0) b.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        if ((c & Constraint.DEVICE_CHARGING) != 0) b.setRequiresCharging(true);
        if ((c & Constraint.DEVICE_IDLE) != 0) b.setRequiresDeviceIdle(true);
        // JobScheduler keeps a job across reboots only for apps that may receive BOOT_COMPLETED.
        if (job.getLifetime() == Lifetime.FOREVER
                && context.checkCallingOrSelfPermission(Manifest.permission.RECEIVE_BOOT_COMPLETED) == PackageManager.PERMISSION_GRANTED) {
            b.setPersisted(true);
        }
        RetryStrategy retry = job.getRetryStrategy();
        b.setBackoffCriteria(retry.getInitialBackoff() * 1000L,
                retry.getPolicy() == RetryStrategy.RETRY_POLICY_LINEAR ? JobInfo.BACKOFF_POLICY_LINEAR : JobInfo.BACKOFF_POLICY_EXPONENTIAL);
        return scheduler.schedule(b.build()) == JobScheduler.RESULT_SUCCESS
                ? FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS
                : FirebaseJobDispatcher.SCHEDULE_RESULT_UNKNOWN_ERROR;
    }

    @Override
    public int cancel(String tag) {
        JobScheduler scheduler = scheduler();
        if (scheduler == null) return FirebaseJobDispatcher.CANCEL_RESULT_NO_DRIVER_AVAILABLE;
        scheduler.cancel(jobId(tag));
        return FirebaseJobDispatcher.CANCEL_RESULT_SUCCESS;
    }

    @Override
    public int cancelAll() {
        JobScheduler scheduler = scheduler();
        if (scheduler == null) return FirebaseJobDispatcher.CANCEL_RESULT_NO_DRIVER_AVAILABLE;
        scheduler.cancelAll();
        return FirebaseJobDispatcher.CANCEL_RESULT_SUCCESS;
    }
}
