package device;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import app.logging.CrashLogger;

import com.privolor.statistics.UserActivity;

import java.util.HashMap;

/**
 * Device checks: the team's known devices, tablets, and whether this is the user's first session.
 */
public class DeviceUtils {
    private static final HashMap<String, String> knownDevices = new HashMap<>();

    static {
        knownDevices.put("47c1cc31e151ec56", "One Plus X 1003");
    }

    /**
     * True only when this device's ANDROID_ID is a key of knownDevices. A null or empty id gives
     * false, and so does any exception, which is printed and recorded.
     */
    public static boolean isKnownDevice(Context context) {
        boolean result = false;
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            Log.d("DeviceUtils", "ANDROID_ID " + androidId);
            if (androidId == null) return false;

            result = !androidId.isEmpty() && knownDevices.containsKey(androidId);
        } catch (Exception e) {
            e.printStackTrace();
            CrashLogger.recordException(e);
        }
        return result;
    }

    /**
     * The team's known devices get no ads.
     */
    public static boolean shouldSkipAds(Context context) {
        return isKnownDevice(context);
    }

    /** Screens at least 600dp wide on their shorter side count as tablets. */
    public static boolean isTablet(final Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * True while the user is in the first session (BaseActivity counts the sessions).
     */
    public static boolean isFirstUser(Context context) {
        return UserActivity.getInstance(context).getSessionCounter().getCount() <= 1;
    }
}
