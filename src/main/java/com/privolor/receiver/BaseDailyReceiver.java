/*
 * Splits broadcasts into boot completion and all others, so subclasses can re-arm their alarms
 * after a reboot and do their periodic work when an alarm arrives. Subclasses must supply both
 * callbacks.
 */
package com.privolor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

public abstract class BaseDailyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("DailyReceiver", "onReceive() action = " + intent.getAction());
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            onBootCompleted(context);
        } else {
            onDailyReceive(context, intent);
        }
    }

    protected abstract void onDailyReceive(Context context, Intent intent);

    protected abstract void onBootCompleted(Context context);

    /**
     * Helper shared by subclasses that turns an epoch-millisecond trigger time into a Calendar in
     * the default time zone.
     */
    public static Calendar calendarFromMillis(long triggerAtMillis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(triggerAtMillis);
        return cal;
    }

}
