/*
 * Checks that removing the package of the selected theme resets the selection to the default. A
 * package named from AppConfig.THEME_PACKAGE_PREFIX is installed, ThemeManager2 reloads, and
 * ThemeManager selects that package. The package is then removed, the test confirms the manifest
 * routes PACKAGE_REMOVED for it to ApkStatusListenerImpl, and it delivers the intent to that
 * receiver by hand. After the main looper runs, the selection must be
 * AppConfig.DEFAULT_THEME_PACKAGE.
 */
package com.privolor.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.settings.ThemeManager;
import app.settings.ThemeManager2;
import config.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class ApkStatusListenerTest {

    @Test
    public void removingTheSelectedThemePackageFallsBackToTheDefault() {
        Context context = RuntimeEnvironment.getApplication();
        String removed = AppConfig.THEME_PACKAGE_PREFIX + ".neon";
        PackageInfo installed = new PackageInfo();
        installed.packageName = removed;
        // The package is installed before ThemeManager2 reloads, so the reload runs with it
        // present.
        shadowOf(context.getPackageManager()).installPackage(installed);
        ThemeManager2.getInstance().reload("test");
        // one ThemeManager per process, but Robolectric gives each test a new application
        ThemeManager.init(context);
        ThemeManager.getInstance(context).saveSelectedTheme(removed, "neon", false);
        // This confirms the selection took, so the final assertion shows a change and not a
        // starting value.
        assertEquals(removed, ThemeManager.getInstance(context).getSelectedThemePackage());

        // The package leaves the package manager before the broadcast is handled, so the receiver
        // sees it already gone.
        shadowOf(context.getPackageManager()).removePackage(removed);
        // The data URI is "package:" followed by the package name, the form the receiver's intent
        // filter is queried with.
        Intent intent = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + removed));
        // the manifest declares the receiver for it (Robolectric's own delivery drops the filter's data scheme)
        List<String> declared = new ArrayList<>();
        for (ResolveInfo info : context.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            declared.add(info.activityInfo.name);
        }
        assertTrue(declared.contains(ApkStatusListenerImpl.class.getName()));
        new ApkStatusListenerImpl().onReceive(context, intent);
        // Work the receiver posted to the main looper runs here, before the selection is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(AppConfig.DEFAULT_THEME_PACKAGE, ThemeManager.getInstance(context).getSelectedThemePackage());
    }
}
