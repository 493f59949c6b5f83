/*
 * Checks that the event bus calls both the Produce and the Subscribe method of a registered object
 * on the main thread, even when the event is posted from another thread, and that it stops calling
 * them after unregistering.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.events.Produce;
import app.events.Subscribe;

@RunWith(RobolectricTestRunner.class)
public class GlobalEventBusTest {

    static class Ping {
    }

    static class Listener {
        final List<String> calls = new ArrayList<>();

        @Produce
        public void onProduce(Ping ping) {
            // Records the handler kind and whether it ran on the main looper, so a call made on
            // the worker thread would show false.
            calls.add("produce, main thread " + (Looper.myLooper() == Looper.getMainLooper()));
        }

        @Subscribe
        public void onSubscribe(Ping ping) {
            calls.add("subscribe, main thread " + (Looper.myLooper() == Looper.getMainLooper()));
        }
    }

    @Test
    public void eventFromAnyThreadReachesHandlersOnMainThreadUntilUnregistered() throws Exception {
        Listener listener = new Listener();
        GlobalEventBus.register(listener);

        Thread worker = new Thread(() -> GlobalEventBus.post(new Ping()));
        worker.start();
        worker.join();
        // The worker has returned, but delivery is queued on the main looper; idling runs it.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, listener.calls.size());
        assertTrue(listener.calls.contains("produce, main thread true"));
        assertTrue(listener.calls.contains("subscribe, main thread true"));

        GlobalEventBus.unregister(listener);
        // Posted after unregistering; the count must stay at 2.
        GlobalEventBus.post(new Ping());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, listener.calls.size());
    }
}
