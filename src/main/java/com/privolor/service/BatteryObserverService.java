/*
 * Launches SmartLockerActivity in a new task around charging and screen events. onCreate registers
 * a screen-on receiver only when the SMART_LOCKER feature flag is enabled. On each screen-on, that
 * receiver reads the sticky battery status and starts the activity if the battery is charging or
 * full and the user setting allows it. Each onStartCommand starts the activity when the screen is
 * off or the keyguard is showing and the setting allows it; it does not check the charging state
 * or the feature flag.
 */
package com.privolor.service;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.display.DisplayManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;
import android.view.Display;

import app.util.IntentUtils;

import com.privolor.SmartLockerActivity;
import com.privolor.keyboard.config.FeatureFlag;
import com.privolor.ui.fragment.SmartLockerSettingsFragment;

public class BatteryObserverService extends Service {

    /**
     * Kept so that onDestroy can unregister the same instance that onCreate registered.
     */
    private android.content.BroadcastReceiver screenReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding yields no IBinder, so clients work with the service only by starting it.
        return null;
    }

    @Override
    public void onCreate() {
        Log.d("BatteryObserverService", "onCreate ");

        if (!FeatureFlag.SMART_LOCKER.isEnabled()) {
            Log.d("BatteryObserverService", "onCreate() smart locker not enabled, RETURNING ");
            return;
        }

        screenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                boolean isScreenLocked = myKM.inKeyguardRestrictedInputMode();

                // Are we charging / charged?
                Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                // Registering a null receiver for ACTION_BATTERY_CHANGED only returns the last
                // sticky battery intent; a missing status reads as -1, which counts as not
                // charging.
                int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING
                        || status == BatteryManager.BATTERY_STATUS_FULL;


                Log.d("BatteryObserverService", "onReceive isScreenLocked " + isScreenLocked
                        + " " + IntentUtils.intentToString(intent) +
                        " isCharging " + isCharging);

                // The feature flag is checked once in onCreate, but the user setting is read on
                // every screen-on, so switching the setting off takes effect without restarting
                // the service.
                if (isCharging && SmartLockerSettingsFragment.isSmartLockerEnabled(context)) {
                    context.startActivity(new Intent(context, SmartLockerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }
        };

        IntentFilter screenOnFilter = new IntentFilter();
        screenOnFilter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenReceiver, screenOnFilter);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        KeyguardManager myKM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        boolean isScreenLocked = myKM.inKeyguardRestrictedInputMode();

        Log.d("BatteryObserverService", "onStartCommand isScreenOn " + isScreenOn(this) + " isScreenLocked " + isScreenLocked);

        // Do not lock yet if screen is on and screen is not locked.
        if (!isScreenOn(this) || isScreenLocked) {

            if (SmartLockerSettingsFragment.isSmartLockerEnabled(this)) {
                startActivity(new Intent(this, SmartLockerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate again and re-registers the screen-on receiver.
        return START_STICKY;
    }

    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is only registered when the smart locker feature is enabled
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
        }
        Log.d("BatteryObserverService", "onDestroy ");
    }

    @SuppressWarnings("deprecation")
    public boolean isScreenOn(Context context) {
        // Same display check as PowerConnectedReceiver: from API 20 any display not in STATE_OFF
        // counts as on, and older releases use PowerManager.isScreenOn.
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
