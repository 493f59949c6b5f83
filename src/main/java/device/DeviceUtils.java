package device;

import android.content.Context;

/**
 * Device checks of the startup.
 */
public class DeviceUtils {

    /**
     * The team's known devices get no ads.
     */
    public static boolean shouldSkipAds(Context context) {
        return app.util.DeviceUtils.isKnownDevice(context);
    }
}
