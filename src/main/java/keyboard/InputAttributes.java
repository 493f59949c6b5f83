package keyboard;

import android.content.SharedPreferences;

/**
 * The keyboard settings values for the current field: key sound and its volume, the vibration
 * length (negative: the system's key haptics) and the layout options.
 */
public class InputAttributes {
    public final boolean soundEnabled;
    public final float soundVolume;
    public final int vibrationDuration;
    private final int options;

    public InputAttributes(final SharedPreferences prefs, final int options) {
        soundEnabled = prefs.getBoolean("sound_on", true);
        soundVolume = prefs.getFloat("sound_volume", 1.0f);
        vibrationDuration = prefs.getInt("vibrate_duration", -1);
        this.options = options;
    }

    public int getOptions() {
        return options;
    }
}
