package com.privolor.data;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationAppHistoryTest {

    private static NotificationApp app(String shortname) {
        NotificationApp app = new NotificationApp();
        app.shortname = shortname;
        return app;
    }

    @Test
    public void showsTheNextAppOnlyOnceTheCooldownIsOver() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        NotificationAppHistory history = new NotificationAppHistory() {
            @Override
            public String getHistoryName() {
                return "test_history";
            }

            @Override
            public long getCooldown() {
                return 300;
            }
        };
        history.add(new NotificationApp[]{app("a"), app("b"), app("c")});

        // no cooldown running yet: the next app is opened and the cooldown starts
        assertEquals("b", history.getCurrent(context, true).shortname);
        // within the cooldown the same app stays
        assertEquals("b", history.getCurrent(context, true).shortname);
        assertEquals("b", history.getCurrent(context, false).shortname);

        Thread.sleep(400);

        // after the cooldown the next app is shown, but only opening it moves the counter
        assertEquals("c", history.getCurrent(context, false).shortname);
        assertEquals(1, history.getCounter(context).getCount());
        assertEquals("c", history.getCurrent(context, true).shortname);
        assertEquals("c", history.getCurrent(context, true).shortname);
        assertEquals(2, history.getCounter(context).getCount());
    }
}
