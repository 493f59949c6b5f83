// Stand-in for firebase-jobdispatcher (com.firebase:firebase-jobdispatcher, deprecated, not on Maven Central)
// com.firebase.jobdispatcher.Trigger: when a job may run, as a window in seconds from scheduling.
package com.firebase.jobdispatcher;

public final class Trigger {
    public static final ExecutionWindow NOW = new ExecutionWindow(0, 30);

    private Trigger() {}

    public static ExecutionWindow executionWindow(int windowStart, int windowEnd) {
        if (windowStart < 0) throw new IllegalArgumentException("Window start can't be less than 0");
        if (windowEnd < windowStart) throw new IllegalArgumentException("Window end can't be less than window start");
        return new ExecutionWindow(windowStart, windowEnd);
    }

    public static final class ExecutionWindow {
        private final int windowStart;
        private final int windowEnd;

        ExecutionWindow(int windowStart, int windowEnd) {
            this.windowStart = windowStart;
            this.windowEnd = windowEnd;
        }

        public int getWindowStart() {
            return windowStart;
        }

        public int getWindowEnd() {
            return windowEnd;
        }
    }
}
