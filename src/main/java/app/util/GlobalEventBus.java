/*
 * Holds one process-wide EventBus, created on first use, and routes posts, registrations and
 * unregistrations through it. Posts made off the main thread are handed to a main-looper Handler,
 * so subscribers run on the main thread.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.events.EventBus;

public class GlobalEventBus {
    private static EventBus bus;

    private final static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static EventBus getBus() {
        if (bus == null) {
            bus = new EventBus();
        }
        return bus;
    }

    public static void post(final Object event) {
        // Already on the main thread, so the event is delivered synchronously before post returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            getBus().post(event);
        } else {
            // Events are always delivered on the main thread
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    getBus().post(event);
                }
            });
        }
    }

    /**
     * Any exception from the bus is logged and swallowed, so callers never see a registration
     * failure.
     */
    public static void register(Object target) {
        try {
            getBus().register(target);
        } catch (Exception e) {
            Log.e("GlobalEventBus", "register", e);
        }
    }

    public static void unregister(Object target) {
        try {
            getBus().unregister(target);
        } catch (Exception e) {
            Log.e("GlobalEventBus", "unregister", e);
        }
    }
}
