/*
 * Shows a full-screen locker view above the keyguard and closes it when its slide-to-unlock
 * control fires, or on resume when the smart locker setting is off. Battery state reaches the view
 * in two ways: the sticky ACTION_BATTERY_CHANGED intent returned at registration seeds it at once,
 * and later broadcasts arrive through batteryReceiver. onResume also asks the view to refresh.
 * onCreate, onResume, onStop, onDestroy and unlock each log a "SmartLocker" analytics event keyed
 * by "action". Creation and unlock also bump a display counter stored in shared preferences. The
 * receiver and the event bus registered in onCreate are released in onDestroy.
 */
package com.privolor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.WindowManager;

import app.util.IntentUtils;

import com.privolor.analytics.Analytics;
import analytics.AnalyticsManager;
import app.events.Subscribe;
import app.util.GlobalEventBus;
import com.privolor.smartlocker.DonkeyLockerView;
import com.privolor.smartlocker.SmartLockerView;
import com.privolor.ui.fragment.SmartLockerSettingsFragment;

/**
 * Activity hosting the locker view; back presses are swallowed so the locker can only be left
 * through unlock or finish().
 */
public class SmartLockerActivity extends AppCompatActivity {


    /**
     * Assigned once in onCreate; onResume still null-checks it before refreshing.
     */
    SmartLockerView smartLockerView;
    private BroadcastReceiver batteryReceiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("SmartLocker", "onCreate ");
        // show above the lock screen and turn the screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        // Only the concrete DonkeyLockerView is built here; every later call goes through the
        // SmartLockerView API.
        smartLockerView = new DonkeyLockerView(this);

        setContentView(smartLockerView);

        // On unlock the counter uses the same key as onCreate, so one shown-then-unlocked locker
        // advances it twice, e.g. onCreate logs 1 and unlock logs 2.
        smartLockerView.getSlideToUnlockView().setOnUnlock(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putString("action", "onUnlock");
                int count = incrementDisplayCount(SmartLockerActivity.this, "smart_locker_display_count");
                sendDisplayCountEvent(bundle, count);
                finish();
            }
        });
        // Zero enter/exit animation ids, so the locker appears without a transition; onPause
        // repeats this for the exit.
        overridePendingTransition(0, 0);

        // register for battery status
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                smartLockerView.onBatteryChanged(intent);
            }
        };
        // For a sticky broadcast such as ACTION_BATTERY_CHANGED, registerReceiver returns the last
        // broadcast intent, so the view can show the battery state immediately instead of waiting
        // for the next change.
        Intent batteryStatusIntent = registerReceiver(batteryReceiver, intentFilter);
        Log.d("SmartLocker", "batteryStatusIntent " + IntentUtils.intentToString(batteryStatusIntent));
        smartLockerView.onBatteryChanged(batteryStatusIntent);

        // Balanced by unregister in onDestroy.
        GlobalEventBus.register(this);

        AnalyticsManager.init(this);

        Bundle bundle = new Bundle();
        bundle.putString("action", "onCreate");
        int count = incrementDisplayCount(this, "smart_locker_display_count");
        sendDisplayCountEvent(bundle, count);


    }

    /**
     * Always logs the bundle; on milestone counts it adds "atLeast" first. For example, count 25
     * logs atLeast=25, while count 26 logs only the action.
     */
    private void sendDisplayCountEvent(Bundle bundle, int count) {
        switch (count) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 10:
            case 25:
            case 50:
            case 100:
            case 200:
            case 500:
            case 1000:
            case 5000:
            case 10000:
                bundle.putInt("atLeast", count);
                Analytics.logEvent("SmartLocker", bundle);
                break;
            default:
                Analytics.logEvent("SmartLocker", bundle);
                break;

        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("SmartLocker", "onNewIntent " + IntentUtils.intentToString(intent));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate; the receiver holds the view, so
        // leaving it registered would keep feeding a destroyed activity.
        unregisterReceiver(batteryReceiver);
        Log.d("SmartLocker", "onDestroy ");
        GlobalEventBus.unregister(this);

        Bundle bundle = new Bundle();
        bundle.putString("action", "onDestroy");
        Analytics.logEvent("SmartLocker", bundle);

    }

    @Override
    public void onPause() {
        super.onPause();
        overridePendingTransition(0, 0);
        Log.d("SmartLocker", "onPause ");

    }

    @Override
    public void onBackPressed() {
        // do not call super! pressing back should do nothing.
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("SmartLocker", "onStop ");
        Bundle bundle = new Bundle();
        bundle.putString("action", "onStop");
        Analytics.logEvent("SmartLocker", bundle);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d("SmartLocker", "onResume ");
        // When the setting has been turned off while the activity existed, it closes itself, and
        // no onResume event is logged in that case.
        if (!SmartLockerSettingsFragment.isSmartLockerEnabled(this)) {
            finish();
        } else {
            if (smartLockerView != null) {
                smartLockerView.refreshBatteryStatus();
            }
            Bundle bundle = new Bundle();
            bundle.putString("action", "onResume");
            Analytics.logEvent("SmartLocker", bundle);
        }
    }

    @Subscribe
    public void on(SmartLockerSettingsFragment.SmartLockerSettingsChangedEvent event) {
    }


        /**
         * Reads the stored int (0 when absent), writes back one more with apply() (asynchronous
         * write) and returns the new value, so the first call ever returns 1. The read and write
         * are separate preference calls.
         */
        public static int incrementDisplayCount(Context context, String countPreferenceKey) {

            int counter = PreferenceManager.getDefaultSharedPreferences(context).getInt(countPreferenceKey, 0);
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(countPreferenceKey, ++counter).apply();
            return counter;

    }

}
