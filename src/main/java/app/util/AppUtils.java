/*
 * Launches another app by package name, or opens its Play Store page when it is not installed.
 * isInstalled scans the installed-application list, and openApp uses it to choose between the
 * app's launch intent, which carries the referrer bundle as extras, and a market URI whose
 * referrer string is built from the same bundle.
 */
package app.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.util.List;

public class AppUtils {

    /**
     * Linear search over every installed application; true only on an exact package name match.
     */
    public static boolean isInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> packages =
                pm.getInstalledApplications(PackageManager.GET_META_DATA);

        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(packageName)) return true;
        }
        return false;
    }

    /**
     * Open an app or the Play Store for it with the given package name if it's not installed.
     * The referrer will be set to the given campaignName along with any given referrer params.
     */
    public static void openApp(Context context, String packageName, String campaignName,
                               Bundle referrerParams) {
        if (isInstalled(context, packageName)) {
            PackageManager manager = context.getPackageManager();
            Intent i = manager.getLaunchIntentForPackage(packageName);
            // The package manager gives no launch intent for an app without a launcher activity,
            // so nothing is started then.
            if (i == null) {
                Log.d("AppUtils", "openApp no launch intent for " + packageName);
                return;
            }
            // The context may not be an Activity, and starting an activity from such a context
            // requires a new task.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if (referrerParams != null) {
                i.putExtras(referrerParams);
            }
            context.startActivity(i);
        } else {
            // Each entry with a non-null string value becomes an encoded "&key=value" pair, e.g.
            // {ref: "x"} appends "%26ref%3Dx"; entries whose getString is null are dropped.
            StringBuilder referrerParamsString = new StringBuilder();
            if (referrerParams != null) {
                for (String referrerKey : referrerParams.keySet()) {
                    if (referrerParams.getString(referrerKey) != null) {
                        referrerParamsString
                                .append("%26")
                                .append(referrerKey)
                                .append("%3D")
                                .append(referrerParams.getString(referrerKey));

                    }
                }
            }
            // The referrer is percent-encoded so the market URI reads it as one query value;
            // campaignName fills both utm_medium and campaign.
            Uri uri = Uri.parse("market://details?id=" + packageName
                    + "&referrer=" +
                    "utm_source%3D" + context.getPackageName() + "%26" +
                    "utm_medium%3D" + campaignName + "%26" +
                    "campaign%3D" + campaignName
                    + referrerParamsString.toString()
            );
            Log.d("AppUtils", "openApp " + uri.toString());

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // When no app handles market URIs the start fails, and this is only logged.
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.d("AppUtils", "openApp no activity to handle " + uri.toString());
            }
        }
    }
}
