/*
 * Uses the same load-and-restore scheme for the theme-of-day history. State lives as JSON under
 * "history" in the "theme_of_day_history" preferences file, with a cooldown of one day (86,400,000
 * ms).
 */
package app.history;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import app.util.StringUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.privolor.data.NotificationAppHistory;

import java.util.concurrent.TimeUnit;

public class ThemeOfDayHistory extends NotificationAppHistory {

    public static ThemeOfDayHistory load(Context context) {
        ThemeOfDayHistory notificationAppHistory = new ThemeOfDayHistory();
        SharedPreferences sharedPreferences = context.getSharedPreferences(notificationAppHistory.getHistoryName(), Context.MODE_PRIVATE);
        String historyStr = sharedPreferences.getString("history", "");
        if (StringUtils.isEmpty(historyStr)) {
            return notificationAppHistory;
        }
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();
        // Gson rebuilds the whole object, including inherited fields, from the stored JSON.
        // Malformed JSON throws from here, since nothing catches it.
        ThemeOfDayHistory appHistory = gson.fromJson(historyStr, ThemeOfDayHistory.class);
        Log.d("ThemeOfDayHistory", "read appHistory " + appHistory.toString());
        return appHistory;
    }

    @Override
    public long getCooldown() {
        return TimeUnit.DAYS.toMillis(1);
    }

    @Override
    public String getHistoryName() {
        return "theme_of_day_history";
    }
}
