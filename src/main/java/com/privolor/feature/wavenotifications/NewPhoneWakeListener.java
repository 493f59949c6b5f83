/*
 * Reacts to ACTION_USER_PRESENT by showing at most one of today's due wave notifications. It reads
 * the stored set and stops if its reccurence is 0 or the helper's iteration count is above it.
 * Next, it asks WaveNotificationsDailyChecker.getTodaysNotifications for today's entries and keeps
 * those whose time of day has passed. It shows the last such entry if it is not yet marked shown.
 * Finally, it marks every due entry as shown in a freshly read set and saves that set, so a later
 * unlock does not repeat them.
 */
package com.privolor.feature.wavenotifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.privolor.feature.wavenotifications.model.WaveNotification;
import com.privolor.feature.wavenotifications.model.WaveNotificationSet;

import app.offer.WaveNotificationsHelper;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class NewPhoneWakeListener extends BroadcastReceiver {
    public NewPhoneWakeListener() {
    }

    @Override
    public void onReceive(final Context context, Intent intent) {


        // Only the user-present broadcast is acted on; any other action falls through and does
        // nothing.
        if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {

            WaveNotificationSet set = WaveNotificationsDailyChecker.getNotificationSet(context);

            int notifications_reccurence = set.reccurence;
            // A reccurence of 0 turns the feature off completely.
            if (notifications_reccurence == 0) {
                return;
            }

            // Example: with reccurence 3, iterations 1 to 3 still show notifications and iteration
            // 4 stops here.
            if (WaveNotificationsHelper.getIteration(context) > notifications_reccurence) {
                Log.d("WaveNotificationsHelper", "recurrence exceeded");
                return;
            }

            long timeNow = System.currentTimeMillis();
            // This call can also roll the cycle over, resetting the day, raising the iteration and
            // clearing shown marks, when nothing is left for today or later.
            ArrayList<WaveNotification> notifications = WaveNotificationsDailyChecker.getTodaysNotifications(context);
            ArrayList<WaveNotification> notificationsToShow = new ArrayList<>();

            if (notifications.size() > 0) {

                for (WaveNotification notification : notifications) {
                    DateTimeFormatter formatter = DateTimeFormat.forPattern("dd/MM/yyyy HH:mm");
                    DateTime currentDateTime = new DateTime(DateTimeZone.getDefault());
                    // The string combines today's day, month and year in the default zone with the
                    // notification's own time field, which is expected to fit the HH:mm part of
                    // the pattern.
                    String strSetTime = currentDateTime.getDayOfMonth() + "/" + currentDateTime.getMonthOfYear() + "/" + currentDateTime.getYear() + " " + notification.time;
                    DateTime notificationSetDate = formatter.parseDateTime(strSetTime);
                    long timeToShow = notificationSetDate.getMillis();
                    // An entry counts as due only once its time today has passed.
                    if (timeNow > timeToShow) {
                        notificationsToShow.add(notification);
                    }
                }
                Log.d("WaveNotificationsHelper", "notificationsToShow: " + notificationsToShow.size());

                if (notificationsToShow.size() == 0) {
                    return;
                }

                if (notificationsToShow.size() == 1) {
                    WaveNotification notification = notificationsToShow.get(0);
                    if (!notification.shown) {
                        Log.d("WaveNotificationsHelper", "one notification, showing:");
                        WaveNotificationsHelper.createNotification(context, notification, 1);
                    }
                }

                if (notificationsToShow.size() > 1) {
                    // When several are due, only the last one in list order is shown.
                    WaveNotification notification = notificationsToShow.get(notificationsToShow.size() - 1);
                    // take the last one
                    if (!notification.shown) {
                        WaveNotificationsHelper.createNotification(context, notification, 1);
                        Log.d("WaveNotificationsHelper", "more then one notification, showing the last one");
                    }
                }

                // mark the due notifications as shown in the saved set
                WaveNotificationSet single_set = WaveNotificationsDailyChecker.getNotificationSet(context);
                // Entries are matched by notif_id. Every due entry is marked, including those
                // passed over when a later one was picked, so those are never shown on a later
                // unlock.
                for (int k = 0; k < notificationsToShow.size(); k++) {
                    WaveNotification waveNotification = notificationsToShow.get(k);
                    String id = waveNotification.notif_id;
                    for (WaveNotification notification : single_set.notifications) {
                        if (notification.notif_id.equals(id)) {
                            notification.shown = true;
                        }
                    }
                }

                // This saved copy is what getNotificationSet returns next time, so the shown marks
                // carry over until a new cycle clears them.
                WaveNotificationsDailyChecker.saveNotificationSet(context, single_set);
            }

        }
    }


}
