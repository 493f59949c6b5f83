/*
 * Keeps the wave notification schedule as Gson JSON under "notifications_saved" and its id under
 * "notifications_id". When run as a receiver, checkAndUpdate reloads the bundled set at most once
 * per 24 hours, unless the run is forced or the stored list is null. handleData then either
 * restarts the schedule at day 0, iteration 1 when the set id differs, or advances the current day
 * by one. getTodaysNotifications selects entries whose day equals the current day. When none
 * remain for today or later, it starts the next iteration and clears every shown mark.
 */
package com.privolor.feature.wavenotifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.privolor.feature.wavenotifications.model.WaveNotification;
import com.privolor.feature.wavenotifications.model.WaveNotificationSet;
import com.privolor.helper.MultiprocessPreferences;

import app.offer.WaveNotificationsHelper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class WaveNotificationsDailyChecker extends BroadcastReceiver {

    /**
     * The set saved by saveNotificationSet, with its shown marks; the bundled asset until one is
     * saved.
     */
    public static WaveNotificationSet getNotificationSet(Context context) {
        String saved = WaveNotificationsHelper.getPrefString(context, "notifications_saved", null);
        if (saved != null) {
            return new Gson().fromJson(saved, WaveNotificationSet.class);
        }
        return WaveNotificationsHelper.loadNotificationSet(context);
    }

    /**
     * Returns an empty list whenever nothing matches today; the cycle is rolled over only when no
     * later day exists either.
     */
    public static ArrayList<WaveNotification> getTodaysNotifications(Context context) {
        Log.d("WaveNotifsChecker", "getTodaysNotification");
        ArrayList<WaveNotification> notifications_to_show = new ArrayList<>();
        Gson gson_single_set = new Gson();

        WaveNotificationSet single_set = getNotificationSet(context);
        int today = WaveNotificationsHelper.getCurrentDay(context);
        String today_str = String.valueOf(today);

        for (WaveNotification notification : single_set.notifications) {
            // The match is an exact string comparison, so current day 3 matches "3" and nothing
            // else.
            if (today_str.equals(notification.day)) {
                Log.d("WaveNotifsChecker", "found a notification for today : Notification type (for reconizing it):" + notification.type);
                notifications_to_show.add(notification);
            }
        }

        if (notifications_to_show.size() > 0) {
            return notifications_to_show;
        }

        boolean has_future_notifications = false;
        for (WaveNotification notification : single_set.notifications) {
            // Every day value must be a plain integer here, or parseInt throws
            // NumberFormatException.
            int eventDay = Integer.parseInt(notification.day);
            if (eventDay > today) {
                has_future_notifications = true;
                break;
            }
        }

        // Example: for today 2 with days {1, 4}, the method returns an empty list and changes
        // nothing.
        if (has_future_notifications) {
            Log.d("WaveNotifsChecker", "no_notif_for_today");
        } else {
            // no notification left in this cycle: start the next iteration from day 0
            WaveNotificationsHelper.saveCurrentDay(0, context);

            // NewPhoneWakeListener compares this raised count with the set's reccurence to decide
            // when to stop.
            WaveNotificationsHelper.saveIteration(WaveNotificationsHelper.getIteration(context) + 1, context);
            Log.d("WaveNotifsChecker", "increasing iteration, resetting the day");

            // setting initial states of notifications
            WaveNotificationSet single_set_local = getNotificationSet(context);
            for (WaveNotification notification : single_set_local.notifications) {
                notification.setShown(false);
            }

            saveNotificationSet(context, single_set_local);

        }

        return notifications_to_show;
    }

    public void checkAndUpdate(Context context, boolean forceUpdate) {
        Log.d("WaveNotifsChecker", "doRequest");

        long lastUpdateRequest = WaveNotificationsHelper.getLastUpdateRequest(context);
        // True when at least 24 hours of wall-clock time have passed since the last accepted
        // request.
        boolean oneDay = (System.currentTimeMillis() - lastUpdateRequest) >= TimeUnit.DAYS.toMillis(1);
        WaveNotificationSet notificationSet = getNotificationSet(context);
        // Only a null list forces a request; an empty list does not.
        boolean emptyNotifSet = notificationSet.notifications == null;
        boolean shouldRequest = forceUpdate || oneDay || emptyNotifSet;
        if (!shouldRequest) {
            Log.d("WaveNotifsChecker", "doRequest - Already updated earlier today. Skipping.");
            return;
        }
        WaveNotificationSet single_set = WaveNotificationsHelper.loadNotificationSet(context);
        // The timestamp is saved before handleData, so the 24-hour window starts even if handling
        // fails.
        WaveNotificationsHelper.saveLastUpdateRequest(context, System.currentTimeMillis());
        handleData(context, single_set);
    }

    public void handleData(Context context, WaveNotificationSet single_set) {
        // A null set takes the else branch and still advances the day.
        if (single_set != null && hasNotificationsChanged(single_set.set_id, context)) {
            Log.d("WaveNotifsChecker", "handleTheData - notifications changed. Reset to day 0. Set iteration to 1. Total iterations " + single_set.reccurence);
            WaveNotificationsHelper.saveCurrentDay(0, context);
            WaveNotificationsHelper.saveIteration(1, context);
            saveNotificationSet(context, single_set);

        } else {
            int currentDay = WaveNotificationsHelper.getCurrentDay(context);
            // Each accepted check moves the schedule forward one day, so the 24-hour gate paces
            // day values at about one per day.
            int nextDay = currentDay + 1;
            WaveNotificationsHelper.saveCurrentDay(nextDay, context);
            Log.d("WaveNotifsChecker", "handleTheData - no changes to notifications. Prev day " + currentDay + ", set current day " + nextDay);
        }
    }

    public static void saveNotificationSet(Context context, WaveNotificationSet single_set) {
        Gson gson = new Gson();
        String notifSet_saved = gson.toJson(single_set);
        WaveNotificationsHelper.savePrefString(context, "notifications_saved", notifSet_saved);
        // The id is stored separately from the JSON because hasNotificationsChanged reads it to
        // detect a new set.
        WaveNotificationsHelper.savePrefString(context, "notifications_id", single_set.set_id);

    }

    public boolean hasNotificationsChanged(String incomingId, Context context) {
        String savedId = MultiprocessPreferences.getPreferences(context).readString("notifications_id", "not_saved");
        // "not_saved" is the default for an absent key, so the first set ever loaded counts as
        // changed.
        if (savedId.equals("not_saved")) {
            return true;
        }

        if (!incomingId.equals(savedId)) {
            return true;
        }

        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean forceUpdate = false;
        if (intent != null) {
            // When the extra is absent, the check is not forced and the 24-hour gate applies.
            forceUpdate = intent.getBooleanExtra("extra_force_update", false);
        }

        checkAndUpdate(context, forceUpdate);

    }

}
