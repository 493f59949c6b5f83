/*
 * Keeps a repeating alarm aligned to three-day steps counted from two days after install. A boot
 * reschedules the alarm; an alarm delivery reaches onDailyReceive, which does nothing.
 */
package com.privolor.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.privolor.statistics.UserActivity;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Keeps a repeating alarm scheduled, starting after a quiet period following install.
 */
@Deprecated
public class DailyNotificationReceiver extends BaseDailyReceiver {
    /**
     * Alarms fall at install plus 2 days plus whole multiples of this interval.
     */
    private static final long REPEAT_INTERVAL = TimeUnit.DAYS.toMillis(3);
    private static final long QUIET_PERIOD = TimeUnit.DAYS.toMillis(2);

    /**
     * Sends an explicit broadcast to this receiver, which routes to the empty onDailyReceive;
     * nothing in this class reads the extra.
     */
    public static void sendRescheduleBroadcast(Context context, boolean hasRemainingTime) {
        Intent notifIntent = new Intent(context, DailyNotificationReceiver.class);
        notifIntent.putExtra("from_service", hasRemainingTime);
        context.sendBroadcast(notifIntent);
    }

    @Override
    protected void onDailyReceive(Context context, Intent intent) {
    }

    @Override
    protected void onBootCompleted(Context context) {
        scheduleNext(context);
    }

    private static void scheduleAlarm(Context context, long triggerAtMillis, long repeatInterval) {
        Calendar cal = BaseDailyReceiver.calendarFromMillis(triggerAtMillis);

        // Request code 0 and an intent without extras give the same PendingIntent on every call,
        // so cancel followed by setRepeating replaces any earlier alarm. FLAG_IMMUTABLE is added
        // on Android 12 and later, where a mutability flag is required.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(
                context, 0,
                new Intent(context, DailyNotificationReceiver.class),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                        ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                        : PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(alarmIntent);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), repeatInterval, alarmIntent);

        // Used only for the log: the hours until the first trigger, truncated.
        long result = cal.getTimeInMillis() - System.currentTimeMillis();
        String hours = "schedule in " + TimeUnit.MILLISECONDS.toHours(result) + " hours ";
        Log.d("DNDailyNotificationRec", hours);
    }

    public static void scheduleNext(Context context) {
        Log.d("DNDailyNotificationRec", "scheduleNext ");

        // A zero install date is treated as installing now, which puts the first alarm two days
        // away.
        long installTimestamp = UserActivity.getInstance(context).getInstallDateMs();
        if (installTimestamp == 0) {
            installTimestamp = System.currentTimeMillis();
        }

        // During the first two days the first alarm is set exactly at install plus two days.
        boolean isQuietPeriod = (System.currentTimeMillis() - installTimestamp <= QUIET_PERIOD);

        // Finds the next step boundary; for an install 10 days ago, (10d - 2d) % 3d = 2d, so the
        // trigger is now + 3d - 2d = now + 1d, which is install + 11d. Exactly on a boundary the
        // remainder is 0 and the trigger is a full interval later.
        long triggerAtMillis = System.currentTimeMillis()
                + REPEAT_INTERVAL
                - ((System.currentTimeMillis() - installTimestamp - QUIET_PERIOD) % REPEAT_INTERVAL);

        scheduleAlarm(context, isQuietPeriod ? (installTimestamp + QUIET_PERIOD) : triggerAtMillis, REPEAT_INTERVAL);
    }
}
