/*
 * Base for work queued on ActionStack; start stamps the current time, and finish reports an
 * outcome to the callback ActionStack installs before starting it.
 */
package com.privolor.action;

import java.util.concurrent.TimeUnit;

import app.util.Callback2;

public abstract class Action {

    private boolean repeatable;
    Callback2<Boolean> callback;
    /**
     * Zero until start runs, so an action that was never started counts as expired.
     */
    private long startTime;

    public void start() {
        startTime = System.currentTimeMillis();
    }

    public abstract ActionStack.Priority getPriority();

    public boolean isExpired() {
        // Strictly greater than 120000 ms, so at exactly two minutes the action is still fresh.
        return System.currentTimeMillis() - startTime > TimeUnit.MINUTES.toMillis(2);
    }

    public boolean isRepeatable() {
        return repeatable;
    }

    public void finish(boolean finished) {
        if(callback != null)
            callback.onResult(finished);
    }

    void setCallback(Callback2<Boolean> callback) {
        this.callback = callback;
    }

    public Action setRepeatable(boolean repeatable) {
        this.repeatable = repeatable;
        return this;
    }
}
