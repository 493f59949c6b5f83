/*
 * Keeps an ordered list of recommended apps and picks which one to show; subclasses name the
 * history and set its cooldown. add replaces the list with the remote apps, skipping null
 * shortnames and duplicates and numbering the rest. getCurrent sorts the list by last notification
 * date, then indexes it with a stored counter that advances at most once per cooldown. The counter
 * and timer are keyed by getHistoryName plus "_counter" and "_cooldown", and write stores the list
 * as JSON in preferences under that name.
 */
package com.privolor.data;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.util.CooldownPrefs;
import app.util.CooldownTimer;
import app.util.StringUtils;

public abstract class NotificationAppHistory {

  private static final String TAG = "DNotificationAppHistory";

  protected List<NotificationApp> history = new ArrayList<>();


  public abstract String getHistoryName();
  public abstract long getCooldown();

  /**
   * Matches by shortname only, so two entries with different images but the same shortname count
   * as the same app.
   */
  private boolean contains(NotificationApp item) {
    if(history == null || history.isEmpty())
      return false;
    for (NotificationApp app: history) {
      if(app.shortname.equals(item.shortname))
        return true;
    }
    return false;
  }

  /**
   * A null or empty array leaves the existing history untouched; otherwise the old entries are
   * cleared first. Indexes count only the added entries: for [a, null, a, b], a gets 0 and b gets
   * 1, because the null entry and the repeated a are skipped.
   */
  public void add(NotificationApp[] recommendedRemote) {

    if(recommendedRemote != null && recommendedRemote.length != 0){
      if(history == null)
        history = new ArrayList<>();
      history.clear();
      int i = 0;
      for (NotificationApp newItem: recommendedRemote) {
        if(newItem.shortname == null)
          Log.e(TAG,"not adding app with null shortName "+ newItem.cover);
        else if(!contains(newItem)){
          newItem.initialOrderIndex = i;
          history.add(newItem);
          i++;
        }
      }
    }
  }

  /**
   * Deletes every history entry whose shortname appears in the given array. The matches are
   * collected first because removing from the list while iterating it would throw
   * ConcurrentModificationException.
   */
  public void remove(NotificationApp[] remoteRecommendedAppsKept) {
    if(isEmpty())
      return;
    List<NotificationApp> removeList = new ArrayList<>();
    for (NotificationApp itemInHistory: history) {
      for (NotificationApp itemInRemoteConfig: remoteRecommendedAppsKept)
        if(itemInHistory.shortname.equals(itemInRemoteConfig.shortname)){
          removeList.add(itemInHistory);
        }
    }
    history.removeAll(removeList);

  }


  /**
   * Starts from the history size and subtracts one per shortname match. With history [a, b] and
   * newApps [b, a] the count reaches 0 and the method returns true, while [a] alone leaves 1 and
   * returns false.
   */
  public boolean contains(NotificationApp[] newApps){
    if(history == null || history.size() ==0)
      return false;
    int unmatchedCount = history.size();
    for (NotificationApp oldApp: history) {
      for (NotificationApp newApp: newApps)
        if(oldApp.shortname.equals(newApp.shortname))
          unmatchedCount --;
    }
    return unmatchedCount == 0;
  }


  /**
   * The sort must happen before the index lookup, because getNotificationAppByIndex reads
   * positions in the sorted list.
   */
  public NotificationApp getCurrent(Context context, boolean canOpenNewApp){
    CooldownTimer cooldownTimer = new CooldownTimer(context, getHistoryName()+"_cooldown", getCooldown());
    CooldownPrefs counter = new CooldownPrefs(context, getHistoryName()+"_counter");
    // sorts the history in place
    getCurrentNotificationApp();

    int currentCount = counter.getCount();
    // If the cooldown has run out and a new app may be opened, the counter is incremented through
    // CooldownPrefs and the timer is restarted. Otherwise the count is only raised by one locally,
    // without calling increment or restarting the timer.
    if (cooldownTimer.isCooldownOver()){
      if (canOpenNewApp){
        currentCount  = counter.increment();
        cooldownTimer.start();
      }
      else
        currentCount++;
    }
    return getNotificationAppByIndex(currentCount);

  }

  /**
   * Sorts history in place and returns its first entry, or returns a new empty app without sorting
   * when history is empty.
   */
  private NotificationApp getCurrentNotificationApp() {
    if(history == null || history.isEmpty()) {
      return new NotificationApp();
    }

    // sort by notification count, then by last notification date
    Collections.sort(history, new Comparator<NotificationApp>() {
      @Override
      public int compare(NotificationApp o1, NotificationApp o2) {
        return o1.notificationCount - o2.notificationCount;
      }
    });
    // Collections.sort is stable, so this second pass orders entries by ascending
    // lastNotificationDate and keeps the count order of the first pass among equal dates; apps
    // with date 0 come ahead of any app notified later.
    Collections.sort(history, new Comparator<NotificationApp>() {
      @Override
      public int compare(NotificationApp o1, NotificationApp o2) {
        // Compares by sign instead of casting the long difference to int, because that cast could
        // overflow and flip the order.
        long diff = o1.lastNotificationDate - o2.lastNotificationDate;
		if (diff >0){
		  return 1;
		}
		if (diff <0){
		  return -1;
		}
		return 0; 
      }
    });
	Log.d(TAG, "sorted "+ toString());
	
    return history.get(0);
  }

  /**
   * Looks up the position assigned in add, not the list position, so the result does not change
   * when the list is sorted; it returns a new empty app when nothing matches.
   */
  public NotificationApp getAppWithIndex(int remoteIndex) {
    if(history == null || history.size() ==0)
      return new NotificationApp();
    for (NotificationApp oldApp: history) {
      if(oldApp.initialOrderIndex == remoteIndex)
        return oldApp;
    }
    return new NotificationApp();
  }


  private NotificationApp getNotificationAppByIndex(int currentCount) {
    if (history == null || history.isEmpty())
      return new NotificationApp();
    // Wraps the counter around the list, so with 3 apps a count of 4 picks index 1.
    int index = currentCount % history.size();
    NotificationApp app = history.get(index);
    return app;
  }

  public boolean isEmpty() {
    return history == null ||  history.size() ==0;
  }

  @Override public String toString() {
    return (history == null || history.isEmpty()) ? "empty" : history.toString();
  }

  public NotificationApp getAppWithShortName(String shortName) {

    if(isEmpty()|| StringUtils.isEmpty(shortName))
      return new NotificationApp();
    for (NotificationApp app: history) {
      if(shortName.equals(app.shortname))
        return app;
    }
    return new NotificationApp();
  }

  /**
   * Built with the same "_counter" key as getCurrent, so it reads and resets the same count.
   */
  public CooldownPrefs getCounter(Context context) {
    return new CooldownPrefs(context, getHistoryName()+"_counter");
  }

  public void resetCounter(Context context) {
    CooldownPrefs counter = new CooldownPrefs(context, getHistoryName()+"_counter");
    counter.reset();
  }

  public void write(Context context) {
    write(context, this, getHistoryName());
  }
  /**
   * An empty history is not written, which leaves any previously stored list in place. Otherwise
   * Gson serializes the object and stores it under the key "history" in a preferences file named
   * pref_name.
   */
  protected static void write(Context context,  NotificationAppHistory history, String pref_name) {
    Log.d(TAG, "write appHistory " + history.toString());
    if(history.isEmpty()){
      Log.d(TAG, "write nothing since empty");
      return;
    }
    Gson gson = new GsonBuilder().create();
    String json = gson.toJson(history);
    context.getSharedPreferences(pref_name, Context.MODE_PRIVATE)
        .edit()
        .putString("history", json)
        .apply();
  }
}
