/*
 * Copies the bundled "woke" assets into the app's files directory when the bundled stamp differs
 * from the installed one, and starts the native setup. setup stores the context and paths in
 * static fields and checks the stamp, so it must run before runNativeSetup. An update deletes the
 * old woke directory, copies the asset directory and writes the stamp last.
 */
package com.privolor.keyboard.woke;

import android.content.Context;
import android.util.Log;

import java.io.File;

import app.util.FileUtils;

public class WokeSetupBase {

    private static final String TAG = "WokeSetupBase";

    protected static String filesDir, wokeDir, stampPath;
    protected static Context context;

    public static void setup(Context context) {
        WokeSetupBase.context = context;

        filesDir = WokeSetupBase.context.getApplicationInfo().dataDir + "/files";
        wokeDir = filesDir + "/woke";
        stampPath = filesDir + "/woke.stamp";

        checkStamp();
    }

    public static void runNativeSetup() {
        nativeWokeSetup(context);
    }

    private static boolean installAssets() {
        if (!FileUtils.deleteRecursively(new File(wokeDir)))
            return false;

        if (!FileUtils.copyAssetDirectory(context, "woke", filesDir))
            return false;
        // The stamp is copied last, so a failure at an earlier step leaves a stamp that still
        // differs from the asset, and the next setup tries the full install again.
        if (!FileUtils.copyAssetToFile(context, "woke.stamp", stampPath))
            return false;
        return true;
    }

    private static void checkStamp() {
        File file = new File(stampPath);
        String stamp = null;
        // With no installed stamp, stamp stays null, never equals the asset text, and so triggers
        // an install.
        if (file.exists()) {
            stamp = FileUtils.readFileAsString(file);
        }
        String stampAsset = FileUtils.readAssetAsString(context, "woke.stamp");

        // A missing asset stamp throws instead of installing.
        if (stampAsset == null)
            throw new RuntimeException(String.format("The app is missing %s file from assets.", "woke.stamp"));
        if (stampAsset.equals(stamp)) {
            Log.i(TAG, "Skip loading Assets into files folder!");
        } else {
            Log.i(TAG, "Current woke files are outdated. A complete update is started.");
            if (!installAssets()) {
                Log.e(TAG, "Error loading Assets into files folder! W.O.K.E SETUP IS INCOMPLETE!");
            } else {
                Log.i(TAG, "Success loading Assets into files folder done! W.O.K.E SETUP IS COMPLETE!");
            }
        }
    }

    private static native void nativeWokeSetup(Context context);
}
