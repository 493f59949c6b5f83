/*
 * Describes one recommended app through its image names, its original order position and its
 * notification statistics. isValid accepts any entry with a non-empty shortname, and getTestData
 * returns a one-element sample array.
 */
package com.privolor.data;

import java.util.concurrent.TimeUnit;

import app.util.StringUtils;

public class NotificationApp {
  public String shortname;
  public String preview;
  public String cover;
  public String icon;
  /**
   * Position among the entries added from the remote array; NotificationAppHistory.add sets it.
   */
  public int initialOrderIndex;
  public long lastNotificationDate; // date when the notification was last sent
  public int notificationCount;
  public String paired_keyboard;

  public static NotificationApp[] getTestData() {
    NotificationApp app = new NotificationApp();
    app.shortname = "hellfireanimatedkeyboard";
    app.preview= "hellfireanimatedkeyboard_preview_img_11.jpg";
    app.cover = "hellfireanimatedkeyboard_cover_121.png";
    app.icon = "hellfireanimatedkeyboard_icon_938.png";
    return new NotificationApp[]{app};
  }

  public boolean isValid() {
    return !StringUtils.isEmpty(shortname);
  }

  @Override
  public String toString() {
    // A lastNotificationDate of 0 means the app was never notified and prints -1. Otherwise the
    // whole hours elapsed are printed, although the label reads daysSince.
    long hoursSince = lastNotificationDate == 0 ? -1 :
        TimeUnit.MILLISECONDS.toHours(System.currentTimeMillis() -lastNotificationDate) ;
    return shortname +" NCount "+notificationCount +
        " daysSince: "+hoursSince;
  }
}
