package scheduling;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * The scheduler that loaded ads are delivered on: the main thread, where the ad views are bound.
 */
public class SchedulerProvider {

    public static Scheduler get() {
        return AndroidSchedulers.mainThread();
    }
}
