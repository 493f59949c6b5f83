package com.privolor.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.Display;

import com.privolor.SmartLockerActivity;
import com.privolor.service.BatteryObserverService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplay;

@RunWith(RobolectricTestRunner.class)
public class PowerConnectedReceiverTest {

    @Test
    public void powerConnectedWithTheScreenOffStartsTheLocker() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(ShadowDisplay.getDefaultDisplay()).setState(Display.STATE_OFF);

        new PowerConnectedReceiver().onReceive(app, new Intent(Intent.ACTION_POWER_CONNECTED));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(BatteryObserverService.class.getName(), service.getComponent().getClassName());

        Robolectric.buildService(BatteryObserverService.class, service).create().startCommand(0, 1);
        Intent locker = shadowOf(app).getNextStartedActivity();
        assertEquals(SmartLockerActivity.class.getName(), locker.getComponent().getClassName());
    }
}
