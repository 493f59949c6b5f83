// Stand-in for firebase-jobdispatcher (com.firebase:firebase-jobdispatcher, deprecated, not on Maven Central)
// com.firebase.jobdispatcher.JobService: runs on Android's JobScheduler (android.app.job.JobService) and hands each
// run to onStartJob / onStopJob with the job's parameters; jobFinished reports the end of work left running.
package com.firebase.jobdispatcher;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public abstract class JobService extends android.app.job.JobService {

    private final Map<String, android.app.job.JobParameters> running = new HashMap<>();

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        android.app.job.JobParameters params;
        synchronized (running) {
            params = running.remove(job.getTag());
        }
        if (params != null) jobFinished(params, needsReschedule);
    }

    private JobParameters wrap(final android.app.job.JobParameters params) {
        final String tag = params.getExtras().getString(GooglePlayDriver.EXTRA_TAG);
        final String service = getClass().getName();
        return new JobParameters() {
            @Override
            public String getService() {
                return service;
            }

            @Override
            public String getTag() {
                return tag;
            }

            @Override
            public Bundle getExtras() {
                return new Bundle();
            }
        };
    }

    @Override
    public final boolean onStartJob(android.app.job.JobParameters params) {
        JobParameters job = wrap(params);
        synchronized (running) {
            running.put(job.getTag(), params);
        }
        boolean moreWork = onStartJob(job);
        if (!moreWork) {
            synchronized (running) {
                running.remove(job.getTag());
            }
        }
        return moreWork;
    }

    @Override
    public final boolean onStopJob(android.app.job.JobParameters params) {
        JobParameters job = wrap(params);
        synchronized (running) {
            running.remove(job.getTag());
        }
        return onStopJob(job);
    }
}
