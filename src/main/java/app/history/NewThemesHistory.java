/*
 * Persists a notification-app history in the "new_themes_history" preferences file with a one-day
 * cooldown. load restores the whole object from JSON stored under the key "history", or returns an
 * empty instance when nothing is stored. getNotificationApps exposes the inherited history list.
 */
package app.history;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import app.util.StringUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.privolor.data.NotificationApp;
import com.privolor.data.NotificationAppHistory;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class NewThemesHistory extends NotificationAppHistory {

    public static NewThemesHistory load(Context context) {
        // load is static but the file name comes from an instance method, so this fresh instance
        // supplies the name. It is also returned when nothing is stored.
        NewThemesHistory notificationAppHistory = new NewThemesHistory();
        SharedPreferences sharedPreferences = context.getSharedPreferences(notificationAppHistory.getHistoryName(), Context.MODE_PRIVATE);
        String historyStr = sharedPreferences.getString("history", "");
        if (StringUtils.isEmpty(historyStr)) {
            return notificationAppHistory;
        }
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();
        NewThemesHistory appHistory = gson.fromJson(historyStr, NewThemesHistory.class);
        Log.d("WallPaperHistory", "read appHistory " + appHistory.toString());
        return appHistory;
    }

    public List<NotificationApp> getNotificationApps() {
        return history;
    }

    @Override
    public long getCooldown() {
        return TimeUnit.DAYS.toMillis(1);
    }

    @Override
    public String getHistoryName() {
        return "new_themes_history";
    }
}
