/*
 * Keeps the wallpaper history in the "wallpaper_history" preferences file with a one-day cooldown.
 * load restores it from JSON, or returns an empty instance when nothing is stored.
 * getInstalledApps checks each history entry against the device's packages, using a package name
 * built from the entry's shortname.
 */
package app.history;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import app.util.AppUtils2;
import app.util.StringUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.privolor.data.NotificationApp;
import com.privolor.data.NotificationAppHistory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class WallpaperHistory extends NotificationAppHistory {

    public static WallpaperHistory load(Context context) {
        WallpaperHistory notificationAppHistory = new WallpaperHistory();
        SharedPreferences sharedPreferences = context.getSharedPreferences(notificationAppHistory.getHistoryName(), Context.MODE_PRIVATE);
        String historyStr = sharedPreferences.getString("history", "");
        if (StringUtils.isEmpty(historyStr)) {
            return notificationAppHistory;
        }
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();
        WallpaperHistory appHistory = gson.fromJson(historyStr, WallpaperHistory.class);
        Log.d("WallPaperHistory", "read appHistory " + appHistory.toString());
        return appHistory;
    }

    /**
     * Returns the inherited list itself, so changes the caller makes affect this history.
     */
    public List<NotificationApp> getNotificationApps() {
        return this.history;
    }

    /**
     * Returns only the entries whose package, "com.example.livewallpaper." plus the shortname, is
     * not installed. For example, shortname "ocean" is checked as com.example.livewallpaper.ocean.
     */
    public List<NotificationApp> getInstalledApps(Context context) {
        List<NotificationApp> notInstalledApps = new ArrayList<>();
        for (NotificationApp app : history) {
            boolean isInstalled = AppUtils2.isPackageInstalled(context, "com.example.livewallpaper." + app.shortname);
            if (!isInstalled) {
                notInstalledApps.add(app);
            }
        }
        return notInstalledApps;
    }

    @Override
    public long getCooldown() {
        return TimeUnit.DAYS.toMillis(1);
    }

    @Override
    public String getHistoryName() {
        return "wallpaper_history";
    }
}
