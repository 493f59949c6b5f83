package scheduler;

import io.reactivex.internal.schedulers.RxThreadFactory;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.functions.Function;

/**
 * Runs one shared thread that regularly calls purge() on registered executors to drop cancelled
 * tasks from their queues.
 */
public final class SchedulerPoolFactory {

    public static final boolean PURGE_ENABLED;
    public static final int PURGE_PERIOD_SECONDS;
    /**
     * Executors registered for purge.
     */
    static final Map<ScheduledThreadPoolExecutor, Object> purgeRegistry = new ConcurrentHashMap<>();
    /**
     * The purge thread and schedule.
     */
    static final AtomicReference<ScheduledExecutorService> purgeExecutor = new AtomicReference<>();


    static {

        SystemPropertyReader reader = new SystemPropertyReader();

        // Purge is on unless the property is set to something other than exactly "true". For
        // example, "TRUE" turns it off.
        PURGE_ENABLED = getBooleanProperty(true, "rx2.purge-enabled", true, true, reader);

        // Read only when purge is on, defaulting to 1 second. The value must be positive, because
        // scheduleAtFixedRate rejects 0 or negative periods.
        PURGE_PERIOD_SECONDS = getIntProperty(PURGE_ENABLED, "rx2.purge-period-seconds", 1, 1, reader);

        // start() needs both fields above, so it has to come after them.
        start();
    }

    /**
     * Creates a ScheduledExecutorService with the given factory.
     *
     * @param factory the thread factory
     * @return the ScheduledExecutorService
     */
    public static ScheduledExecutorService createExecutor(ThreadFactory factory) {
        // The executor is a single-threaded pool. It is registered for purging only while purge is
        // enabled.
        ScheduledExecutorService exec = Executors.newScheduledThreadPool(1, factory);

        registerExecutor(PURGE_ENABLED, exec);

        return exec;
    }

    /**
     * Reads a property, falling back to a default on any failure.
     *
     * @param defaultEnabled whether the property should be read at all
     * @param key            the key to loo for
     * @param defaultValue   the default value for missing values or failures
     * @param disabledValue  the value to use when not enabled
     * @param reader         the system property reader to use
     * @return the property value or the default value.
     */
    static boolean getBooleanProperty(boolean defaultEnabled, String key, boolean defaultValue, boolean disabledValue, Function<String, String> reader) {

        // Any Throwable from the reader, such as a security error, falls back to defaultValue.
        if (defaultEnabled) {
            try {
                String value = reader.apply(key);
                if (value == null) {
                    return defaultValue;
                }
                return "true".equals(value);
            } catch (Throwable ex) {
                // ignored
            }
            return defaultValue;
        }

        return disabledValue;
    }

    /**
     * Reads a property, falling back to a default on any failure.
     *
     * @param defaultEnabled whether the property should be read at all
     * @param key            the key to loo for
     * @param defaultValue   the default value for missing values or parsing failures
     * @param disabledValue  the value to use when not enabled
     * @param reader         the system property reader to use
     * @return the property value or the default value.
     */
    static int getIntProperty(boolean defaultEnabled, String key, int defaultValue, int disabledValue, Function<String, String> reader) {

        if (defaultEnabled) {
            try {
                String str = reader.apply(key);
                if (str == null) {
                    return defaultValue;
                }
                // Empty or non-numeric text throws, which is caught and falls back to
                // defaultValue.
                return Integer.parseInt(str);
            } catch (Throwable ex) {
                // ignored
            }
            return defaultValue;
        }

        return disabledValue;
    }

    public static void start() {
        startPurge(PURGE_ENABLED);
    }

    /**
     * Registers an executor to the purge service.
     *
     * @param purgeEnabled if purge enabled
     * @param exec    the executor to register
     */
    static void registerExecutor(boolean purgeEnabled, ScheduledExecutorService exec) {
        if (purgeEnabled && exec instanceof ScheduledThreadPoolExecutor) {
            // Only the keys matter, so the map works as a concurrent set.
            purgeRegistry.put((ScheduledThreadPoolExecutor) exec, exec);
        }
    }

    /**
     * Starts the purge thread if not already started.
     *
     * @param purgeEnabled if purge enabled and should be started
     */
    static void startPurge(boolean purgeEnabled) {
        if (purgeEnabled) {
            // Only one purge executor is ever installed. After a lost compareAndSet, the loop sees
            // the winner and returns.
            for (; ; ) {
                ScheduledExecutorService curr = purgeExecutor.get();
                if (curr != null) {
                    return;
                }
                ScheduledExecutorService next = Executors.newScheduledThreadPool(1, new RxThreadFactory("RxSchedulerPurge"));
                if (purgeExecutor.compareAndSet(curr, next)) {

                    ScheduledExecutorService task = next;

                    // The first purge happens after one full period, for example 1 second.
                    task.scheduleAtFixedRate(new PurgeTask(), PURGE_PERIOD_SECONDS, PURGE_PERIOD_SECONDS, TimeUnit.SECONDS);

                    break;
                } else {
                    // lost the race, shut down the new executor
                    next.shutdownNow();
                }
            }
        }
    }

    /**
     * Purges the registered ScheduledThreadPoolExecutors.
     */
    static final class PurgeTask implements Runnable {
        @Override
        public void run() {
            // Iterating a snapshot lets entries be removed while the loop runs.
            for (ScheduledThreadPoolExecutor e : new ArrayList<ScheduledThreadPoolExecutor>(purgeRegistry.keySet())) {
                // Shut-down executors are removed so the registry stops holding them.
                if (e.isShutdown()) {
                    purgeRegistry.remove(e);
                } else {
                    e.purge();
                }
            }
        }
    }

    /**
     * Reads system properties.
     */
    static final class SystemPropertyReader implements Function<String, String> {
        @Override
        public String apply(String t) throws Exception {
            // Gives null for an unset key, which both getters turn into defaultValue.
            return System.getProperty(t);
        }
    }

}
