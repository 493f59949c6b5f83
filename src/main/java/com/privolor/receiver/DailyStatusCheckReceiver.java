/*
 * Logs a categorized analytics event saying whether notifications are enabled, using a cooldown
 * timer named "dailyStatus" with a one-day interval to space out the reports. Each alarm delivery
 * checks the cooldown, reports only once it has ended, and then re-arms a daily repeating alarm
 * for when the cooldown next ends. A boot re-arms the alarm without reporting.
 */
package com.privolor.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import app.util.CooldownTimer;

import analytics.AnalyticsEvent;

/**
 * Reports once per day whether notifications are enabled.
 */
public class DailyStatusCheckReceiver extends BaseDailyReceiver {
    private static final long INTERVAL = TimeUnit.DAYS.toMillis(1);

    private static void scheduleAlarm(Context context, long triggerAtMillis, long repeatInterval) {
        Calendar cal = BaseDailyReceiver.calendarFromMillis(triggerAtMillis);

        // Request code 0 and an intent without extras give the same PendingIntent on every call,
        // so cancel followed by setRepeating replaces any earlier alarm. FLAG_IMMUTABLE is added
        // on Android 12 and later.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(
                context, 0,
                new Intent(context, DailyStatusCheckReceiver.class),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE:
                        PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(alarmIntent);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), repeatInterval, alarmIntent);

        long result = cal.getTimeInMillis() - System.currentTimeMillis();
        String hours = "schedule in " + TimeUnit.MILLISECONDS.toHours(result) + " hours ";
        Log.d("DailyStatusReceiver", hours);
    }

    private void scheduleAt(Context context, long triggerAtMillis) {
        scheduleAlarm(context, triggerAtMillis, INTERVAL);
    }

    @Override
    public void onDailyReceive(Context context, Intent intent) {
        // The timer is rebuilt from the context, the name and the interval on each delivery
        // instead of being kept in a field.
        CooldownTimer ct = new CooldownTimer(context, "dailyStatus", INTERVAL);
        if (ct.isCooldownOver()) {
            Log.d("DailyStatusReceiver", "doOnReceive expired, sending event ");
            // The cooldown starts before the check, so a failing check still counts as the report
            // for that period.
            ct.start();
            try {
                // Any exception from the check is logged as the "error" value instead of escaping
                // the receiver.
                boolean hasNotifications = NotificationManagerCompat.from(context).areNotificationsEnabled();
                AnalyticsEvent.logCategorizedEvent("Notification",
                        "IsEnabled",
                        (hasNotifications? "enabled" : "disabled"));
            } catch (Exception e) {
                AnalyticsEvent.logCategorizedEvent("Notification", "IsEnabled", "error");
            }
        } else {
            Log.d("DailyStatusReceiver", "doOnReceive not expired, remaining hours " + TimeUnit.MILLISECONDS.toHours(ct.remainingMs()));
        }

        // Re-arms the alarm for the end of the cooldown: about one day ahead right after a report,
        // or the time left otherwise; for example, 5 hours remaining gives now plus 5 hours.
        scheduleAt(context, ct.remainingMs() + System.currentTimeMillis());
    }

    @Override
    protected void onBootCompleted(Context context) {
        // Alarms do not survive a reboot, so this re-arms the alarm from the cooldown's remaining
        // time without logging anything.
        CooldownTimer ct = new CooldownTimer(context, "dailyStatus", INTERVAL);
        scheduleAt(context, System.currentTimeMillis() + ct.remainingMs());
    }
}
