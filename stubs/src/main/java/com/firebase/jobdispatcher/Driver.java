// Stand-in for firebase-jobdispatcher (com.firebase:firebase-jobdispatcher, deprecated, not on Maven Central)
// com.firebase.jobdispatcher.Driver: what schedules jobs on the device.
package com.firebase.jobdispatcher;

public interface Driver {
    int schedule(Job job);

    int cancel(String tag);

    int cancelAll();

    boolean isAvailable();
}
