package app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A cooldown of a fixed length, kept in a private preferences file named by key so that it
 * survives restarts. A timer never started counts as over.
 */
public class CooldownTimer {
    private static final String KEY_START = "time_cooldown_started_ms";

    private final SharedPreferences prefs;
    private final long durationMs;

    public CooldownTimer(Context context, String key, long durationMs) {
        this.prefs = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        this.durationMs = durationMs;
    }

    /**
     * Starts (or restarts) the cooldown from now.
     */
    public void start() {
        prefs.edit().putLong(KEY_START, System.currentTimeMillis()).apply();
    }

    public boolean isNotSet() {
        return !prefs.contains(KEY_START);
    }

    public boolean isCooldownOver() {
        return remainingMs() <= 0;
    }

    /**
     * Milliseconds left until the cooldown is over; 0 when it is over or was never started.
     */
    public long remainingMs() {
        if (isNotSet()) {
            return 0;
        }
        long end = prefs.getLong(KEY_START, 0) + durationMs;
        return Math.max(0, end - System.currentTimeMillis());
    }
}
