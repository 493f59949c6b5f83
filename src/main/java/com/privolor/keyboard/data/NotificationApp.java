/*
 * Plain record of one app to notify about: names of its preview, cover and icon assets, plus the
 * notification date and count that NotificationAppHistory sorts by. A new instance with a null
 * shortname is what the history returns when a lookup finds nothing.
 */
package com.privolor.keyboard.data;

import com.privolor.keyboard.inputmethod.latin.utils.StringUtils;

import java.util.concurrent.TimeUnit;

public class NotificationApp {

    public String shortname;
    public String preview;
    public String cover;
    public String icon;
    public long lastNotificationDate;
    public int notificationCount;
    public String paired_keyboard;
    public int initialOrderIndex;

    public static NotificationApp[] getTestData() {

        NotificationApp x = new NotificationApp();
        x.shortname = "hellfireanimatedkeyboard";
        x.preview = "hellfireanimatedkeyboard_preview_img_11.jpg";
        x.cover = "hellfireanimatedkeyboard_cover_121.png";
        x.icon = "hellfireanimatedkeyboard_icon_938.png";
        return new NotificationApp[]{x};

    }

    public boolean isValid() {
        return !StringUtils.isEmpty(shortname);
    }

    @Override
    public String toString() {
        // A lastNotificationDate of 0 means never notified and prints -1; otherwise the value is
        // whole hours since that time, so 90 minutes ago prints 1.
        long hoursSince = lastNotificationDate == 0 ? -1 : TimeUnit.MILLISECONDS.toHours(System.currentTimeMillis() - lastNotificationDate);
        return shortname + " NCount " +  notificationCount + " daysSince: " + hoursSince;
    }
}
