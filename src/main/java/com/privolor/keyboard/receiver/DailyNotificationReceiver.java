/*
 * On each alarm broadcast, picks one notification type by taking a persisted counter modulo the
 * NotificationSender.NotificationType values, then runs the matching notifier. Each notifier shows
 * a notification only when its cover images are already stored; otherwise it starts image
 * downloads and returns false. A broadcast with from_service set retries the same type, because
 * the counter advances only on other broadcasts. scheduleNext arms an alarm that repeats every
 * three days, first at a stored time plus a 48-hour grace period and afterwards on that grid.
 */
package com.privolor.keyboard.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.privolor.keyboard.Analytics;
import com.privolor.keyboard.AppInitializer;
import com.privolor.keyboard.AppHistory;
import com.privolor.keyboard.BitmapStorage;
import com.privolor.keyboard.AppRegistry;
import com.privolor.keyboard.NotificationAppFinder;
import com.privolor.keyboard.data.NotificationApp;
import com.privolor.keyboard.h.NotificationSender;
import com.privolor.keyboard.l.ScheduleStore;
import com.privolor.keyboard.o.CounterPreference;
import com.privolor.keyboard.service.ConfigUpdateService;
import com.privolor.keyboard.service.ImageDownloaderService;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DailyNotificationReceiver extends BaseDailyReceiver {

    /**
     * Period between alarms; scheduleNext also aligns later alarms to multiples of it.
     */
    private static final long REPEAT_INTERVAL = TimeUnit.DAYS.toMillis(3);
    private static final long GRACE_PERIOD = TimeUnit.DAYS.toMillis(2); // 48 hours


    @Override
    protected void handleReceive(Context context, Intent intent) {
        boolean fromService = intent.getBooleanExtra("from_service", false);

        CounterPreference notTypeCounter = new CounterPreference(context, "daily_notification_counter");

        // Rotates through the types in declaration order, e.g. with three types a counter of 7
        // selects index 1.
        int modululs = notTypeCounter.getValue() % NotificationSender.NotificationType.values().length;
        NotificationSender.NotificationType nextNotificationType = NotificationSender.NotificationType.values()[modululs];
        Log.d("DNDailyNotificationRec", "doOnReceive() fromService " + fromService + " nextNotificationType " + nextNotificationType.name());

        // A type matching none of these branches shows nothing, though the counter still advances.
        if (NotificationSender.NotificationType.wallpaper.equals(nextNotificationType)) {
            notifyWallpaper(context);
        } else if (NotificationSender.NotificationType.theme_of_day.equals(nextNotificationType)) {
            notifyThemeOfDay(context, fromService);
        } else if (NotificationSender.NotificationType.new_themes.equals(nextNotificationType)) {
            notifyNewThemes(context);
        }

        // move to next notification type only if this request was not triggered by the service
        if (!fromService)
            notTypeCounter.increment();
    }

    protected boolean notifyNewThemes(Context context) {
        Log.d("DNDailyNotificationRec", "doNotifyNewThemes() start ");

        boolean hasNotified = false;
        final AppHistory appHistory = AppHistory.getInstance(context);
        // With fewer than four history apps there is no notification and nothing to download.
        if (appHistory.getApps().size() >= 4) {

            boolean willDownload = false;
            // The first missing cover stops the scan and starts one download request for all four
            // covers rather than only the missing one.
            for (int i = 0; i < 4 && !willDownload; i++) { // take first four
                if (!BitmapStorage.exists(context, appHistory.getApps().get(i).cover)) {
                    Log.d("DNDailyNotificationRec", "doNotifyNewThemes() image does not exist " + appHistory.getApps().get(i).cover);
                    willDownload = true;
                    ImageDownloaderService.startDownloads(context, true,
                            appHistory.getApps().get(0).cover,
                            appHistory.getApps().get(1).cover,
                            appHistory.getApps().get(2).cover,
                            appHistory.getApps().get(3).cover);
                }
            }

            if (willDownload) {
                Log.d("DNDailyNotificationRec", "doNotifyNewThemes() waiting images ");
            } else {

                AppInitializer.initialize(context);

                // images ready to notify
                hasNotified = true;
                Analytics.sendEvent("Notification", "ShowNotification", "NewThemes");
                // Only the first app is passed as the notification's app, while all four covers
                // are attached as images.
                NotificationSender.show(context, Arrays.asList(new NotificationApp[]{appHistory.getApps().get(0)}), NotificationSender.NotificationType.new_themes,
                        Arrays.asList(BitmapStorage.load(context, appHistory.getApps().get(0).cover),
                                BitmapStorage.load(context, appHistory.getApps().get(1).cover),
                                BitmapStorage.load(context, appHistory.getApps().get(2).cover),
                                BitmapStorage.load(context, appHistory.getApps().get(3).cover)));
            }

        } else {
            Log.d("DNDailyNotificationRec", "doNotifyNewThemes() appHistory empty ");
        }
        return hasNotified;
    }

    protected boolean notifyWallpaper(Context context) {
        boolean hasNotified;
        NotificationAppFinder appFinder = NotificationAppFinder.getInstance(context);
        // The counter advances on every call, even when nothing is shown, so the next call moves
        // to the next index.
        int index = appFinder.getCounter(context).increment();
        List<NotificationApp> availableApps = appFinder.getAvailableApps(context);
        if (availableApps.size() == 0) {
            hasNotified = false;
            Log.d("DNDailyNotificationRec", "doNotifyWallpaper() no available app uninstalled ");
        } else {
            // Wraps the counter into the list, e.g. a counter of 7 with 5 apps picks index 2.
            NotificationApp willNotifyApp = availableApps.get(index % availableApps.size());
            hasNotified = (willNotifyApp != null && willNotifyApp.isValid());
            if (!hasNotified) {

                // app not valid
                Log.d("DNDailyNotificationRec", "doNotifyWallpaper() no available app");
            } else {

                Log.d("DNDailyNotificationRec", "doNotifyThemeOfDay() willNotify " + willNotifyApp.shortname);
                boolean hasImage = BitmapStorage.exists(context, willNotifyApp.cover);

                if (!hasImage) {
                    hasNotified = false;
                    // Returns false; the notification shows only when a later broadcast finds the
                    // stored cover.
                    ImageDownloaderService.startDownload(context, willNotifyApp.cover, true);
                } else {

                    AppInitializer.initialize(context);

                    // success
                    hasNotified = true;
                    Analytics.sendEvent("Notification", "ShowNotification", "Wallpaper");
                    NotificationSender.show(context, Arrays.asList(new NotificationApp[]{willNotifyApp}), NotificationSender.NotificationType.wallpaper,
                            Arrays.asList(BitmapStorage.load(context, willNotifyApp.cover)));
                }
            }

        }
        return hasNotified;
    }

    protected boolean notifyThemeOfDay(Context context, boolean fromService) {
        boolean hasNotified = false;
        final AppRegistry appRegistry = AppRegistry.getInstance(context);

        // A null or invalid current app means no theme config is available yet.
        NotificationApp willNotifyApp = appRegistry.getCurrent(context, false);
        boolean configExists = willNotifyApp != null && willNotifyApp.isValid();

        if (!configExists) {
            // Only broadcasts sent without from_service start the config update, so
            // service-triggered retries never launch another one.
            if (!fromService) {
                Log.d("DNDailyNotificationRec", "doNotifyThemeOfDay() starting config update service");
                ConfigUpdateService.launch(context, true);
            }
        } else {
            Log.d("DNDailyNotificationRec", "doNotifyThemeOfDay() willNotify " + willNotifyApp.shortname);
            boolean hasImage = BitmapStorage.exists(context, willNotifyApp.cover);
            if (!hasImage) {
                // When the cover is missing, the download is started and false returned, so the
                // theme shows only on a later broadcast.
                ImageDownloaderService.startDownload(context, willNotifyApp.cover, true);
            } else {

                AppInitializer.initialize(context);

                // success
                hasNotified = true;
                Analytics.sendEvent("Notification", "ShowNotification", "RecommendedTheme");
                NotificationSender.show(context, Arrays.asList(new NotificationApp[]{willNotifyApp}), NotificationSender.NotificationType.theme_of_day,
                        Arrays.asList(BitmapStorage.load(context, willNotifyApp.cover)));
            }
        }
        return hasNotified;
    }

    @Override
    protected void onBootCompleted(Context context) {
        scheduleNext(context);
    }


    public static void scheduleNext(Context context) {
        Log.d("DNDailyNotificationRec", "scheduleNext ");
        // A stored time of zero is treated as now, so a fresh install gets its first alarm 48
        // hours out.
        long lastTime = ScheduleStore.getInstance(context).getTime();
        if (lastTime == 0) {
            lastTime = System.currentTimeMillis();
        }
        // Within 48 hours of the stored time, the alarm goes to that time plus 48 hours, e.g. 1
        // day after it the alarm is 1 day away.
        boolean inGracePeriod = System.currentTimeMillis() - lastTime <= GRACE_PERIOD;

        long nextTime = System.currentTimeMillis() + REPEAT_INTERVAL;

        // prevent repeated received with time in the past
        long diff = System.currentTimeMillis() - lastTime - GRACE_PERIOD;
        nextTime = nextTime - (diff % REPEAT_INTERVAL);

        // add the first time only the grace period
        scheduleAlarm(context, inGracePeriod ? lastTime + GRACE_PERIOD : nextTime, REPEAT_INTERVAL);
    }

    /**
     * Request code 0 and an intent to this receiver without extras give the same PendingIntent
     * each time, so cancel and setRepeating replace any earlier alarm. Alarm broadcasts therefore
     * reach handleReceive with from_service false.
     */
    private static void scheduleAlarm(Context context, long timestamp, long repeat) {
        Calendar cal = toCalendar(timestamp);

        // Intent broadcast to this receiver when the alarm triggers
        Intent intentAlarm = new Intent(context, DailyNotificationReceiver.class);

        // Create a PendingIntent that holds your intent
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);

        // Get the Alarm Manager system service
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        // RTC_WAKEUP fires at wall-clock time and wakes the device; the 3-day repeat continues
        // after the first trigger.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), repeat, pendingIntent);

        Log.d("DNDailyNotificationRec", "schedule in " + TimeUnit.MILLISECONDS.toHours(cal.getTimeInMillis() - System.currentTimeMillis()) + " hours ");
    }

}
