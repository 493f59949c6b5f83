package app.events;

import android.os.Looper;

/**
 * Specifies which {@link Thread} an {@link EventBus} may be used from.
 */
public interface ThreadEnforcer {
    /**
     * A {@link ThreadEnforcer} that does not restrict the calling thread.
     */
    public static final ThreadEnforcer NO_OP = new ThreadEnforcer() {
        // Accepts calls from any thread, leaving thread safety to callers.
        @Override
        public void enforce(EventBus bus) {
        }
    };

    /**
     * A {@link ThreadEnforcer} that restricts calls to be on the Android Main thread.
     */
    public static final ThreadEnforcer MAIN_THREAD = new ThreadEnforcer() {
        @Override
        public void enforce(EventBus bus) {
            // Compares looper identity: a thread with no looper gets null from myLooper and so
            // also fails this check.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                throw new IllegalStateException(
                        "Event bus " + bus + " accessed from non-main thread " + Looper
                                .myLooper());
            }
        }
    };

    /**
     * Checks that the calling thread may use the given {@link EventBus}.
     *
     * @param bus The {@link EventBus} being used.
     * @throws IllegalStateException if called on an invalid {@link Thread}.
     */
    void enforce(EventBus bus);
}
