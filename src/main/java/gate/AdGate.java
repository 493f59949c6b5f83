package gate;

import android.content.Context;
import android.os.Build;

import ads.nativead.AdConfigHelper;

import com.facebook.FacebookSdk;
import com.privolor.helper.MultiprocessPreferences;

import java.util.UUID;

/**
 * Decides whether ads may be requested: an enabled flag the screens set, device support, and a
 * block on loading natives once the user has clicked as many ads as Remote Config allows
 * (confad_global_ad_clicks_to_disable_natives; 0 or less means no limit).
 */
public class AdGate {

    private static final String KEY_ENABLED = "key_pref_ad_gate_enabled";
    private static final String KEY_OPEN_COUNT = "key_pref_ad_gate_open_count";
    private static final String KEY_CLICK_COUNT = "key_pref_ad_gate_click_count";
    private static final String KEY_USER_ID = "key_pref_ad_gate_user_id";

    public static boolean isEnabled(Context context) {
        return MultiprocessPreferences.getPreferences(context).readBoolean(KEY_ENABLED, false);
    }

    public static void setEnabled(Context context, boolean enabled) {
        MultiprocessPreferences.getPreferences(context).edit().putBoolean(KEY_ENABLED, enabled).apply();
    }

    public static boolean isSupported(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isOpen(Context context) {
        return isEnabled(context) && isSupported(context);
    }

    public static boolean isAdLoadingBlocked(Context context) {
        long maxClicks = AdConfigHelper.getGlobalAdClicksToDisableNatives();
        return maxClicks > 0 && getCount(context, KEY_CLICK_COUNT) >= maxClicks;
    }

    public static void recordOpen(Context context) {
        increment(context, KEY_OPEN_COUNT);
    }

    public static void recordClick(Context context) {
        increment(context, KEY_CLICK_COUNT);
    }

    /**
     * A random id made on the first call and kept for this install.
     */
    public static String getUserId() {
        MultiprocessPreferences.PreferencesAccessor prefs =
                MultiprocessPreferences.getPreferences(FacebookSdk.getApplicationContext());
        String userId = prefs.readString(KEY_USER_ID, "");
        if (userId.isEmpty()) {
            userId = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_USER_ID, userId).apply();
        }
        return userId;
    }

    private static int getCount(Context context, String key) {
        return MultiprocessPreferences.getPreferences(context).readInt(key, 0);
    }

    private static void increment(Context context, String key) {
        int count = getCount(context, key) + 1;
        MultiprocessPreferences.getPreferences(context).edit().putInt(key, count).apply();
    }
}
