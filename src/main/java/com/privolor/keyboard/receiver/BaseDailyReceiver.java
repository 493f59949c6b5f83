/*
 * Base for receivers driven by their own alarms: onReceive sends a boot broadcast to
 * onBootCompleted and every other broadcast to handleReceive. This lets a subclass re-arm the
 * alarms the system drops at reboot.
 */
package com.privolor.keyboard.receiver;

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
            // boot event does not execute any specific action. It will just schedule the next alarm.
            onBootCompleted(context);
        } else {
            // every other event executes the child class task.
            handleReceive(context, intent);
        }
    }

    protected abstract void onBootCompleted(Context context);

    protected abstract void handleReceive(Context context, Intent intent);

    /**
     * Converts epoch milliseconds to a Calendar in the default time zone and locale.
     */
    public static Calendar toCalendar(long timestamp) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp);
        return cal;
    }

    public static void sendServiceTrigger(Context context, boolean fromService) {
        // Broadcasts to DailyNotificationReceiver with from_service set to true, which makes it
        // keep its type counter and skip launching the config update.
        Intent intent = new Intent(context, DailyNotificationReceiver.class);
        intent.putExtra("from_service", true);
        context.sendBroadcast(intent);
    }

}
