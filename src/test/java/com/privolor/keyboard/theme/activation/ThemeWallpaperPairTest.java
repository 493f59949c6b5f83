/*
 * Downloads a theme from a stub server, then walks its activation screen through the wallpaper and
 * apply steps and checks each outcome. The stub's address goes into a system property before the
 * main activity launches. The download is settled, and its wallpaper.png is checked in the
 * downloaded-themes folder. The activation activity is built from the intent that Navigator made
 * the main activity start, since Robolectric records started activities instead of running them.
 * Page 1 of its ViewPager writes the still image and starts a chooser, and page 2 applies the
 * theme. The finally block stops the server and clears the property, so later tests in the same
 * JVM don't see the stub's address.
 */
package com.privolor.keyboard.theme.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.viewpager.widget.ViewPager;

import com.privolor.helper.ThemeDownloadHelper;
import com.privolor.keyboard.R;
import com.privolor.ui.activity.MainActivity;

import app.settings.ThemeManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import app.navigation.Navigator;
import app.settings.ThemeDiskManager;
import app.wallpaper2.WallpaperCarouselsTest;
import config.ServerUrl;
import stubserver.StubServer;

/**
 * A downloaded keyboard theme and its wallpaper applied together through
 * the activation steps: the still wallpaper is written to the external files folder and offered
 * through ACTION_ATTACH_DATA with a FileProvider address, and the finish step applies the theme.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeWallpaperPairTest {
    /**
     * Its last segment, neon_night, is the theme name passed to openThemeActivation and the base
     * of the written file neon_night.png.
     */
    private static final String PACKAGE = "com.privolor.keyboard.theme.neon_night";

    @Test
    public void themeAndItsStillWallpaperAreBothApplied() throws Exception {
        StubServer server = new StubServer().start();
        System.setProperty(ServerUrl.PROPERTY, server.getUrl());
        try {
            MainActivity main = WallpaperCarouselsTest.launch();
            new ThemeDownloadHelper(main).downloadInternalTheme(PACKAGE, false);
            WallpaperCarouselsTest.settle();
            File themeDir = new File(ThemeDiskManager.getBaseDir(main, "downloadedThemes/"), PACKAGE);
            assertTrue(new File(themeDir, "wallpaper.png").isFile());

            Navigator.openThemeActivation(main, "neon_night", false);
            // Robolectric only records this intent; setup() then takes the built activity through
            // create, start and resume, so its ViewPager exists for findViewById.
            Intent started = shadowOf(main).getNextStartedActivity();
            ActivityController<ThemeActivationActivity> controller =
                    Robolectric.buildActivity(ThemeActivationActivity.class, started).setup();
            ThemeActivationActivity activation = controller.get();
            ViewPager steps = activation.findViewById(R.id.fragment_view_pager_viewpager);
            steps.setCurrentItem(1);
            WallpaperCarouselsTest.settle();
            steps.findViewById(R.id.static_wallpaper).performClick();
            WallpaperCarouselsTest.settle();

            File written = new File(activation.getExternalFilesDir(null), "neon_night.png");
            // length() is 0 for a missing file, so this also fails if nothing was written.
            assertTrue(written.length() > 0);
            Intent chooser = shadowOf(activation).getNextStartedActivity();
            // The started activity is the chooser; the ATTACH_DATA intent it offers sits in its
            // EXTRA_INTENT extra.
            Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
            Uri uri = attach.getData();
            assertEquals("content", uri.getScheme());
            assertEquals("com.privolor.keyboard.fileprovider", uri.getAuthority());
            // The picked app may read the image.
            assertTrue("attach intent lacks FLAG_GRANT_READ_URI_PERMISSION", (attach.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            assertTrue("chooser lacks FLAG_GRANT_READ_URI_PERMISSION", (chooser.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

            steps.setCurrentItem(2);
            WallpaperCarouselsTest.settle();
            steps.findViewById(R.id.apply_theme).performClick();
            WallpaperCarouselsTest.settle();
            // Back from the interstitial shown before applying.
            controller.pause().resume();
            WallpaperCarouselsTest.settle();
            // The theme is selected and the steps close.
            assertTrue(activation.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(activation).getResultCode());
            // ThemeManager is read through the main activity's context, and the current theme's
            // package must equal the downloaded one.
            assertEquals(PACKAGE, ThemeManager.getInstance(main).getCurrentTheme().packageName);
        } finally {
            server.stop();
            System.clearProperty(ServerUrl.PROPERTY);
        }
    }
}
