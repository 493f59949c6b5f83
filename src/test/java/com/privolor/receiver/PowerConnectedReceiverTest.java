package com.privolor.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.privolor.SmartLockerActivity;
import com.privolor.keyboard.R;
import com.privolor.service.BatteryObserverService;
import com.privolor.ui.activity.SmartLockerSettingsActivity;
import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDisplay;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PowerConnectedReceiverTest {

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Since Android 8 the system sends an implicit broadcast to no receiver that only the manifest
     * declares; Robolectric registers the manifest's receivers before the app starts, so the first
     * one for the action is dropped.
     */
    public static void sendNoImplicitBroadcastToTheManifest(Application app, String action) {
        app.unregisterReceiver(shadowOf(app).getReceiversForIntent(new Intent(action)).get(0));
    }

    /** The system's broadcasts as the display goes off and on again. */
    private static void turnTheScreenOffAndOn(Application app) {
        shadowOf(ShadowDisplay.getDefaultDisplay()).setState(Display.STATE_OFF);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(ShadowDisplay.getDefaultDisplay()).setState(Display.STATE_ON);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pluggedInTheLockerShowsAtTheNextScreenOnUntilItsSwitchIsTurnedOff() {
        Application app = RuntimeEnvironment.getApplication();
        sendNoImplicitBroadcastToTheManifest(app, Intent.ACTION_POWER_CONNECTED);
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(app).build());
        } catch (IllegalStateException alreadySet) {
            // set by an earlier test in this process
        }
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));

        // the charger goes in while the phone is in use: the service starts, the locker waits
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BatteryObserverService.class.getName(), started.getComponent().getClassName());
        ServiceController<BatteryObserverService> service =
                Robolectric.buildService(BatteryObserverService.class, started).create().startCommand(0, 1);
        assertNull(shadowOf(app).getNextStartedActivity());
        turnTheScreenOffAndOn(app);
        Intent locker = shadowOf(app).getNextStartedActivity();
        assertEquals(SmartLockerActivity.class.getName(), locker.getComponent().getClassName());

        // the locker's settings button opens its switch (on by default), which the user turns off
        SmartLockerActivity activity = Robolectric.buildActivity(SmartLockerActivity.class, locker).setup().get();
        activity.findViewById(R.id.btnSettings).performClick();
        SwitchCompat enabled = Robolectric.buildActivity(SmartLockerSettingsActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get().findViewById(R.id.switchEnableSmartLocker);
        assertTrue(enabled.isChecked());
        enabled.performClick();

        // the next time the charger goes in, nothing shows
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        turnTheScreenOffAndOn(app);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void powerConnectedWithTheScreenOffStartsTheLocker() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(ShadowDisplay.getDefaultDisplay()).setState(Display.STATE_OFF);
        // the locker's ad binds its image through Picasso.get(), whose provider Robolectric does not start
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(app).build());
        } catch (IllegalStateException alreadySet) {
            // set by an earlier test in this process
        }
        // the system keeps the battery state as a sticky broadcast
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));

        new PowerConnectedReceiver().onReceive(app, new Intent(Intent.ACTION_POWER_CONNECTED));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(BatteryObserverService.class.getName(), service.getComponent().getClassName());

        Robolectric.buildService(BatteryObserverService.class, service).create().startCommand(0, 1);
        Intent locker = shadowOf(app).getNextStartedActivity();
        assertEquals(SmartLockerActivity.class.getName(), locker.getComponent().getClassName());

        SmartLockerActivity activity = Robolectric.buildActivity(SmartLockerActivity.class, locker).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("45%", ((TextView) activity.findViewById(R.id.txtChargingPercent)).getText().toString());
        // a later reading at 50% gives the time left to a full charge
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        Thread.sleep(5);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_LEVEL, 50)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.smart_locker_remaining),
                ((TextView) activity.findViewById(R.id.txtRemaining)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.txtRemainingTime)).getText().toString().matches("\\d+h \\d+m"));
        // the stand-in's native ad is shown a second after the locker opens
        assertEquals(View.VISIBLE, activity.findViewById(R.id.containerBottom).getVisibility());

        // back does nothing; sliding the handle to the end of the track closes the locker
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        View slider = activity.findViewById(R.id.slideToUnlock);
        View handle = activity.findViewById(R.id.imgLocked);
        float y = handle.getTop() + handle.getHeight() / 2f;
        touch(slider, MotionEvent.ACTION_DOWN, handle.getLeft() + 1, y);
        touch(slider, MotionEvent.ACTION_MOVE, slider.getWidth(), y);
        touch(slider, MotionEvent.ACTION_UP, slider.getWidth(), y);
        assertTrue(activity.isFinishing());
    }
}
