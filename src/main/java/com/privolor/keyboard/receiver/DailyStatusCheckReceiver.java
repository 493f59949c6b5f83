/*
 * Reports to analytics once a day whether the app's notifications are enabled. A persisted one-day
 * Cooldown stored under 'dailyStatus' decides whether a broadcast sends the report. Both alarm
 * broadcasts and boot re-arm a daily repeating alarm at now plus the cooldown's remaining time.
 */
package com.privolor.keyboard.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.privolor.keyboard.Analytics;
import com.privolor.keyboard.o.Cooldown;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class DailyStatusCheckReceiver extends BaseDailyReceiver {

    private static final long CHECK_INTERVAL = TimeUnit.DAYS.toMillis(1);

    @Override
    public void handleReceive(Context context, Intent intent) {
        Cooldown cooldown = new Cooldown(context, "dailyStatus", CHECK_INTERVAL);
        if (cooldown.isExpired()) {
            Log.d("DailyStatusReceiver", "doOnReceive expired, sending event ");
            // Restarted before sending, so the next report is timed from this check even if the
            // send below fails.
            cooldown.restart();

            // send
            try {
               // Any exception in this call reports 'error' instead of a status.
               Analytics.sendEvent("Notification", "IsEnabled", NotificationManagerCompat.from(context).areNotificationsEnabled() ? "enabled" : "disabled");
            } catch (Exception ex) {
               Analytics.sendEvent("Notification", "IsEnabled", "error");
            }
        } else {
            Log.d("DailyStatusReceiver", "doOnReceive not expired, remaining hours " + TimeUnit.MILLISECONDS.toHours(cooldown.getRemaining()));
        }

        // next one is one day or residual time left
        long next = System.currentTimeMillis() + cooldown.getRemaining();
        // Each run re-arms the alarm, so a broadcast that lands before the cooldown ends moves the
        // next trigger to its end.
        scheduleNext(context, next);
    }

    @Override
    protected void onBootCompleted(Context context) {
        // schedule with existing remaining time
        Cooldown cooldown = new Cooldown(context, "dailyStatus", CHECK_INTERVAL);
        long next = System.currentTimeMillis() + cooldown.getRemaining();
        scheduleNext(context, next);
    }

    private void scheduleNext(Context context, long next) {
        scheduleAlarm(context, next, CHECK_INTERVAL);
    }

    /**
     * This also uses request code 0, but the intent targets a different receiver than
     * DailyNotificationReceiver's, so the two alarms do not replace each other. cancel clears this
     * receiver's earlier alarm first.
     */
    private static void scheduleAlarm(Context context, long timestamp, long repeat) {
        // Set the alarm here.
        Calendar cal = toCalendar(timestamp);

        // Intent broadcast to this receiver when the alarm triggers
        Intent intentAlarm = new Intent(context, DailyStatusCheckReceiver.class);

        // Create a PendingIntent that holds your intent
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);

        // Get the Alarm Manager system service
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), repeat, pendingIntent);

        Log.d("DailyStatusReceiver", "schedule in " + TimeUnit.MILLISECONDS.toHours(cal.getTimeInMillis() - System.currentTimeMillis()) + " hours ");
    }
}
