package qc;

import android.content.Context;

/**
 * Device class checks for the keyboard.
 */
public final class DeviceUtils {
    private DeviceUtils() {
    }

    /** Screens at least 600dp wide on their shorter side count as tablets. */
    public static boolean isTablet(final Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
