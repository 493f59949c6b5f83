/*
 * Keeps a persistent counter in a private SharedPreferences file named by key; increment reads the
 * count, adds one, stores it with apply and returns the new value, and reset stores zero.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

public class CooldownPrefs {
    private final SharedPreferences prefs;

    public CooldownPrefs(Context context, String key) {
        prefs = context.getSharedPreferences(key, Context.MODE_PRIVATE);
    }

    /**
     * Zero until the first increment or after reset.
     */
    public int getCount() {
        return prefs.getInt("time_cooldown_expired_ms", 0);
    }

    public int increment() {
        final int incrementedCount = getCount() + 1;
        prefs.edit().putInt("time_cooldown_expired_ms", incrementedCount).apply();
        return incrementedCount;
    }

    public void reset() {
        prefs.edit().putInt("time_cooldown_expired_ms", 0).apply();
    }
}
