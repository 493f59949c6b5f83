/*
 * Asks the package manager to free storage for each intent this IntentService receives. It calls
 * the package manager's freeStorageAndNotify method through reflection, because that method is not
 * part of the public API. It scans the declared methods of the runtime PackageManager class for
 * that name and invokes the first match with a requested size of Long.MAX_VALUE and no observer.
 * If that first call fails on its argument list, it retries once with an extra leading string
 * argument.
 */
package com.privolor.cleaner;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class RamCleaner extends IntentService
{
    private List<ActivityManager.RunningAppProcessInfo> runningProcesses =
            new ArrayList<ActivityManager.RunningAppProcessInfo>();

    private ImageView iconView = null;
    private TextView titleText = null;
    private long startTime = 0;

    private long totalMemory = 0;
    private long availableMemory = 0;
    private long usedMemory = 0;

    private MenuItem menuItem = null;

    private Button actionButton = null;

    private RelativeLayout headerLayout = null;
    private RelativeLayout contentLayout = null;

    private TextView statusText = null;

    public RamCleaner() {
        // The name passed to super names the worker thread that runs onHandleIntent.
        super("RamCleaner");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        PackageManager packageManager = getPackageManager();
        Method freeStorageMethod = null;
        for (Method m : packageManager.getClass().getDeclaredMethods()) {
            if (m.getName().equals("freeStorageAndNotify")) {
                freeStorageMethod = m;
                boolean gotException = false;
                try {
                    // Long.MAX_VALUE asks for as much space as possible, and the null fills the
                    // observer parameter, so no completion callback is delivered.
                    freeStorageMethod.invoke(packageManager, Long.MAX_VALUE, null);
                } catch (Exception e) {
                    Log.d("RamCleaner", "A dat eroare " + e.getMessage());
                    // Only IllegalArgumentException triggers the retry, because reflection throws
                    // it when the argument count or types don't fit the overload found. Failures
                    // from inside the method itself arrive as other exceptions and are only
                    // logged.
                    gotException = e instanceof java.lang.IllegalArgumentException;

                }
                // retry with the volume uuid variant of the signature
                if (gotException) {
                    try {
                        freeStorageMethod.invoke(packageManager, "0", Long.MAX_VALUE, null);
                    } catch (Exception e) {
                        Log.d("RamCleaner", "invocationTargetThrown " + e.getMessage());
                    }
                }
                // Stops after the first method with that name, so when several overloads exist
                // only one is tried, in whatever order getDeclaredMethods returns them.
                break;
            }
        }
    }
}
