// Stand-in for firebase-jobdispatcher (com.firebase:firebase-jobdispatcher, deprecated, not on Maven Central)
// com.firebase.jobdispatcher.FirebaseJobDispatcher: schedules jobs through its driver.
package com.firebase.jobdispatcher;

public final class FirebaseJobDispatcher {
    public static final int SCHEDULE_RESULT_SUCCESS = 0;
    public static final int SCHEDULE_RESULT_UNKNOWN_ERROR = 1;
    public static final int SCHEDULE_RESULT_NO_DRIVER_AVAILABLE = 2;
    public static final int CANCEL_RESULT_SUCCESS = 0;
    public static final int CANCEL_RESULT_UNKNOWN_ERROR = 1;
    public static final int CANCEL_RESULT_NO_DRIVER_AVAILABLE = 2;

    public static final class ScheduleFailedException extends RuntimeException {
        ScheduleFailedException(String message) {
            super(message);
        }
    }

    private final Driver driver;

    public FirebaseJobDispatcher(Driver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public int schedule(Job job) {
        if (!driver.isAvailable()) return SCHEDULE_RESULT_NO_DRIVER_AVAILABLE;
        return driver.schedule(job);
    }

    public void mustSchedule(Job job) {
        if (schedule(job) != SCHEDULE_RESULT_SUCCESS) throw new ScheduleFailedException("Schedule failed: " + job.getTag());
    }

    public int cancel(String tag) {
        return driver.cancel(tag);
    }

    public int cancelAll() {
        return driver.cancelAll();
    }
}
