package app.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Package, network and window helpers.
 */
public class AppUtils2 {

    /**
     * The part after the last dot ("com.x.theme.neon" gives "neon"); the whole name when there is
     * no dot or it ends in one; "" for an empty name.
     */
    public static String getLastSegment(String packageName) {
        if (StringUtils.isEmpty(packageName)) {
            return "";
        }
        int dotPos = packageName.lastIndexOf(".");
        if (dotPos < 0) {
            return packageName;
        }
        if (++dotPos >= packageName.length()) {
            return packageName;
        }
        return packageName.substring(dotPos);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    /**
     * Nothing in the program switches this off, so it answers false.
     */
    public static boolean isDisabled() {
        return false;
    }

    /**
     * Lets the window extend past the screen edges (under the status and navigation bars).
     */
    public static void enableLayoutNoLimits(Window window) {
        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    public static void disableLayoutNoLimits(Window window) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    /**
     * Hides the system bars; a swipe shows them for a moment.
     */
    public static void setImmersiveSticky(Window window) {
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Shows the system bars again, with the content laid out under the status bar.
     */
    public static void setFullscreenLayout(Window window) {
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }
}
