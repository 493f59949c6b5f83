package scheduler;

import io.reactivex.Scheduler;

import io.reactivex.internal.schedulers.NewThreadWorker;
import io.reactivex.internal.schedulers.RxThreadFactory;

import java.util.concurrent.ThreadFactory;

/**
 * Creates each worker on the given thread factory.
 */
public final class NewThreadScheduler extends Scheduler {

    private static final RxThreadFactory DEFAULT_THREAD_FACTORY;

    final ThreadFactory threadFactory;

    static {
        // Reads "rx2.newthread-priority", which defaults to normal priority, and clamps it to the
        // thread priority range. For example, 15 becomes 10 and 0 becomes 1.
        int priority = Math.max(Thread.MIN_PRIORITY,
                Math.min(Thread.MAX_PRIORITY, Integer.getInteger("rx2.newthread-priority", Thread.NORM_PRIORITY)));
        DEFAULT_THREAD_FACTORY = new RxThreadFactory("RxNewThreadScheduler", priority);
    }

    public NewThreadScheduler() {
        this(DEFAULT_THREAD_FACTORY);
    }

    /**
     * Constructs a NewThreadScheduler with the given factory.
     *
     * @param threadFactory the factory to use
     */
    public NewThreadScheduler(ThreadFactory threadFactory) {
        this.threadFactory = threadFactory;
    }

    @Override
    public Scheduler.Worker createWorker() {
        return new NewThreadWorker(threadFactory);
    }

}
