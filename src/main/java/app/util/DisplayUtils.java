/*
 * Reads the current display metrics to convert dp to pixels and to report density and screen width
 * in dp, returning negative values when the context or its metrics are missing.
 */
package app.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayUtils {
    // Converts dp to px using the display's dpi.
    public static float dpToPx(float dp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // 160 dpi is the dp baseline, so 10 dp at 480 dpi gives 30 px.
        return dp * (metrics.densityDpi / 160f);
    }

    public static int getDensityDpi(Context context) {
        if (context == null) {
            // -1 means no context and -2 no metrics, both distinct from any real density.
            return -1;
        }

        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        if (displayMetrics == null) {
            return -2;
        } else {
            return displayMetrics.densityDpi;
        }
    }

    public static float getScreenWidthDp(Context context) {
        if (context == null) return -1f;

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        if (displayMetrics == null) return -1f;
        // E.g. 1080 px wide at density 3.0 gives 360 dp.
        return displayMetrics.widthPixels / displayMetrics.density;
    }
}
