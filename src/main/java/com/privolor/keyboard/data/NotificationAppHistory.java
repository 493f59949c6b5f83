/*
 * Holds an ordered list of NotificationApp entries and cycles through them, one per cooldown
 * period, using a counter and a cooldown stored in preferences under keys built from the
 * subclass's getHistoryName. add replaces the list with deduplicated, numbered entries. getCurrent
 * sorts the list by last notification date and notification count, then indexes it with the
 * counter modulo the list size. write saves the whole object as JSON in the preferences file with
 * that same name. Lookups that find nothing return a new blank NotificationApp rather than null.
 */
package com.privolor.keyboard.data;

import android.content.Context;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.privolor.keyboard.inputmethod.latin.utils.StringUtils;
import com.privolor.keyboard.prefs.CounterPreference;
import com.privolor.keyboard.prefs.Cooldown;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps a list of {@link NotificationApp}'s. Basically a list cycler.
 * The current {@link NotificationApp} is picked by a persisted counter, which advances once
 * the cooldown has elapsed. Counter and cooldown are stored under {@link #getHistoryName()}.
 */
public abstract class NotificationAppHistory {

    /**
     * The name, a String representing the id which is added to prefs keys to make it unique
     */
    public abstract String getHistoryName();

    /**
     * Cooldown period passed to {@link Cooldown}
     */
    public abstract long getCooldown();

    private static final String TAG = "DNotificationAppHistory";

    /**
     * getCurrent sorts this list in place, so positions shift; initialOrderIndex keeps the order
     * from add.
     */
    protected List<NotificationApp> history = new ArrayList();

    public boolean isEmpty() {
        return history == null || history.size() == 0;
    }

    /**
     * Uses the same "<name>_counter" key as getCounter and getCurrent, so all three address one
     * persisted counter.
     */
    public void resetCounter(Context context) {
        new CounterPreference(context, getHistoryName() + "_counter").reset();
    }

    public CounterPreference getCounter(Context context) {
        return new CounterPreference(context, getHistoryName() + "_counter");
    }

    /**
     * A null or empty array returns early and keeps the old list; otherwise the list is replaced,
     * not merged. A repeated shortname keeps only its first entry, and initialOrderIndex counts
     * only kept entries, so A, B, A, C gets indices 0, 1, 2.
     */
    public void add(NotificationApp[] notificationApps) {

        if(notificationApps == null || notificationApps.length == 0 ) return;

        if (this.history == null) this.history = new ArrayList();

        history.clear();
        int i = 0;
        for(NotificationApp current : notificationApps) {
            if(!contains(current)) {
                current.initialOrderIndex = i;
                i++;
                history.add(current);
            }
        }

    }

    /**
     * Match by shortname and not reference
     * @param a
     * @return
     */
    private boolean contains(final NotificationApp a) {
        // Calls equals on the stored entry's shortname, so stored entries need a non-null
        // shortname.
        if(history == null || history.isEmpty()) return false;

        for(NotificationApp x : history) {
            if(x.shortname.equals(a.shortname)) return true;
        }
        return false;
    }

    public void remove(NotificationApp[] notificationApps) {

        if(isEmpty()) return;

        // Matches are collected first and removed afterwards, because removing from history while
        // iterating over it would throw ConcurrentModificationException; removeAll then drops
        // those same instances.
        List<NotificationApp> remove = new ArrayList();
        for (NotificationApp historyX : this.history) {
            for (NotificationApp notificationAppX : notificationApps) {
                if(historyX.shortname.equals(notificationAppX.shortname)) remove.add(historyX);
            }
        }

        this.history.removeAll(remove);

    }

    public void write(Context context) {
        write(context, this, getHistoryName());
    }

    public NotificationApp getAppWithShortName(String lastNotification) {
        // Never returns null: no history, an empty name or no match all give a new blank
        // NotificationApp.
        final NotificationApp notificationAppNull = new NotificationApp();

        if(isEmpty()) return notificationAppNull;

        if(StringUtils.isEmpty(lastNotification)) return notificationAppNull;

        for(NotificationApp x : history) {
            if (lastNotification.equals(x.shortname)) return x;
        }

        return notificationAppNull;
    }


    /**
     * Shows list cycling. Returns the app at the index given by {@link CounterPreference#getCount()}.
     * If the cooldown elapsed the index advances by one.
     * @param context
     * @param isCooldownSafe if true the advanced counter is stored and the cooldown restarted,
     *                       otherwise the next app is only returned for this call
     * @return
     */
    public NotificationApp getCurrent(Context context, boolean isCooldownSafe) {
        // Cooldown and counter are rebuilt from preferences on each call, so the position in the
        // cycle persists across instances.
        Cooldown cooldown = new Cooldown(context, getHistoryName() + "_cooldown", getCooldown());
        CounterPreference counter = new CounterPreference(context, getHistoryName() + "_counter");
        // Called for its side effect: it sorts history in place, which decides which app each
        // counter value picks; its return value is not used.
        getCurrentNotificationApp();
        int currentCount = counter.getCount();

        // Without isCooldownSafe the stored counter and cooldown stay as they are and the next app
        // is only previewed: a stored count of 5 becomes 6 here, and with three apps 6 % 3 picks
        // index 0.
        if(cooldown.isElapsed()) {
            if(isCooldownSafe) {
                currentCount = counter.nextCount();
                cooldown.restart();
            }
            else {
                currentCount++;
            }
        }

        return getNotificationAppByIndex(currentCount);

    }

    private NotificationApp getNotificationAppByIndex(int currentCount) {
        NotificationApp notificationApp;
        if(history == null || history.isEmpty()) {
            notificationApp = new NotificationApp();
        }
        else {
            // Wraps the counter around the list, so a count of 7 over 3 apps gives index 1.
            int i = currentCount % history.size();
            notificationApp = history.get(i);
        }
        return notificationApp;
    }

    private NotificationApp getCurrentNotificationApp() {

        NotificationApp notificationApp;

        if(history == null || history.isEmpty()) {
            notificationApp = new NotificationApp();
        }
        else {

            // Collections.sort is stable, so after the second sort by lastNotificationDate,
            // entries with equal dates stay ordered by notificationCount. Example: A(date 100,
            // count 2), B(100, 1), C(50, 5) becomes B, A, C and then C, B, A.
            Collections.sort(history, new Comparator<NotificationApp>() {
                @Override
                public int compare(NotificationApp lhs, NotificationApp rhs) {
                    return lhs.notificationCount - rhs.notificationCount;
                }
            });

            Collections.sort(history, new Comparator<NotificationApp>() {
                @Override
                public int compare(NotificationApp lhs, NotificationApp rhs) {
                    // oldest notification date first
                    long diff = lhs.lastNotificationDate - rhs.lastNotificationDate;
                    // Returns the sign instead of casting the long difference to int, which could
                    // overflow for distant dates.
                    return diff > 0 ? 1 : diff < 0 ? -1 : 0;
                }
            });

            Log.d(TAG, "sorted " + toString());
            // The first entry has the oldest date, with ties going to the fewest notifications.
            notificationApp = history.get(0);
        }

        return notificationApp;

    }

    @Override
    public String toString() {
        return history == null || history.isEmpty() ? "empty" : history.toString();

    }

    /**
     * Gson serializes the instance's fields, including history, into one JSON string under the
     * "history" key; an empty history leaves any earlier saved value in place.
     */
    protected static void write(Context context, NotificationAppHistory appHistory, String prefsName) {
        Log.d(TAG, "write appHistory " + appHistory.toString());
        if(appHistory.isEmpty()) {
            Log.d(TAG, "write nothing since empty");
        }
        else {
            String appHistoryJson = new GsonBuilder().create().toJson(appHistory);
            context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString(History, appHistoryJson).apply();
        }
    }

    private static final String History = "history";

    /**
     * Looks up by the initialOrderIndex set in add, not by list position, so the result stays the
     * same after getCurrent has re-sorted history; no match gives a blank instance.
     */
    public NotificationApp getAppWithIndex(int i) {
        NotificationApp notificationApp;
        if(history == null || history.size() == 0 ) {
            notificationApp = new NotificationApp();
        }
        else {
            notificationApp = null;
            for (NotificationApp x : history) {
                if (x.initialOrderIndex == i) {
                    notificationApp = x;
                    break;
                }
            }
            if(notificationApp == null) {
                notificationApp = new NotificationApp();
            }
        }

        return notificationApp;

    }

    /**
     * Match by shortname and not reference
     * @param a
     * @return true if both lists have same shortnames (regardless of order)
     */
    public boolean contains(final NotificationApp[] a) {
        // Starts from the history size and subtracts one per matching pair, returning true only
        // when the count reaches exactly zero: history A, B checked against B, A gives 2 - 2 = 0,
        // true, and against A alone gives 1, false.
        boolean contains;
        if(history == null || history.size() == 0 ) {
            contains = false;
        }
        else {
            int itemsFound = history.size();
            for (NotificationApp x : history) {
                for(NotificationApp notificationApp : a) {
                    if(x.shortname.equals(notificationApp.shortname)) itemsFound--;
                }
            }

            contains = itemsFound == 0;
        }
        return contains;
    }


}
