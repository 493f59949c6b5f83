/*
 * Logs whether any display is on, together with the received intent, and then starts
 * BatteryObserverService, which decides whether to show the smart locker.
 */
package com.privolor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;
import android.view.Display;

import app.util.IntentUtils;

import com.privolor.service.BatteryObserverService;

public class PowerConnectedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("PowerConnectedReceiver", "onReceive isScreenOn "+isScreenOn(context)+" " + IntentUtils.intentToString(intent));

        Intent batteryService = new Intent(context, BatteryObserverService.class);
        context.startService(batteryService);
    }

    @SuppressWarnings("deprecation")
    public boolean isScreenOn(Context context) {
        // From API 20 on, the screen counts as on when any display is in a state other than
        // STATE_OFF, so dozing or unknown states count as on; older releases use the deprecated
        // PowerManager.isScreenOn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            boolean screenOn = false;
            for (Display display : dm.getDisplays()) {
                if (display.getState() != Display.STATE_OFF) {
                    screenOn = true;
                }
            }
            return screenOn;
        } else {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            return pm.isScreenOn();
        }
    }

}
