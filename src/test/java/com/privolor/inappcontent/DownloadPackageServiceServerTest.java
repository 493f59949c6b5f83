/*
 * Runs DownloadPackageService in Robolectric against a local stub server, once for a single theme
 * and once for an image wallpaper queued between two themes. Each test loads the server's theme
 * catalogue into the shared ReadTopNewJson map, builds a DownloadStateHandler whose callback
 * records the package_status extras, then asks for downloads. Robolectric only records the service
 * intents those calls start, so each test takes them back with getNextStartedService and drives
 * the service itself through startCommand. It then idles the main looper until finishing statuses
 * arrive or 20 s pass, and checks the files left on disk.
 */
package com.privolor.inappcontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.privolor.WebReadPack.ReadTopNewJson;
import com.privolor.helper.ThemeDownloadHelper;
import com.privolor.data.AppAttrib;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.content.ApiClient;
import app.content.RemoteThemeRepository;
import app.settings.ThemeDiskManager;
import config.ServerUrl;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadPackageServiceServerTest {

    /**
     * Theme downloaded by both tests; the first test checks its unpacked folder under
     * downloadedThemes.
     */
    private static final String PACKAGE = "com.privolor.keyboard.theme.neon_night";

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh stub server per test, with the app's server URL pointed at it until tearDown
        // clears it.
        server = new StubServer().start();
        System.setProperty(ServerUrl.PROPERTY, server.getUrl());
    }

    @After
    public void tearDown() {
        System.clearProperty(ServerUrl.PROPERTY);
        server.stop();
    }

    /** Started as the download button starts it: catalogue loaded, then doStartDownload without a URL. */
    @Test
    public void themeZipFromTheServerIsUnpacked() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        // blockingGet waits for the catalogue on the test thread, and it goes into the shared map
        // before the download is started without a URL.
        List<AppAttrib> top = new RemoteThemeRepository().getAllApps().blockingGet();
        ReadTopNewJson.GetInstance().updateAppMap(top);
        final List<String> statuses = new ArrayList<>();
        // The handler is not kept in a variable; its callback appends each package_status it
        // receives for PACKAGE to statuses.
        new DownloadPackageService.DownloadStateHandler(context, PACKAGE,
                (Bundle extras) -> statuses.add(extras.getString("package_status")));

        DownloadPackageService.doStartDownload(context, PACKAGE,
                ThemeDiskManager.getBaseDir(context, "downloadedThemes/").getAbsolutePath(), false, null);
        // doStartDownload only starts the service by intent; the recorded intent is taken back and
        // run on a built service as start id 1.
        Intent intent = shadowOf(context).getNextStartedService();
        Robolectric.buildService(DownloadPackageService.class, intent).create().startCommand(0, 1);
        long end = System.currentTimeMillis() + 20000;
        // Stops on zip_success or download_error, so a failed download ends the wait early and its
        // statuses show in the assertion message.
        while (!statuses.contains("zip_success") && !statuses.contains("download_error")
                && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }

        assertTrue("statuses " + statuses, statuses.contains("zip_success"));
        File themeDir = new File(context.getFilesDir(), "downloadedThemes/" + PACKAGE);
        assertTrue(new File(themeDir, "resources.json").isFile());
        assertTrue(new File(themeDir, "background.png").length() > 0);
        // The downloaded archive folder is empty again once the zip has been unpacked.
        assertEquals(0, new File(context.getFilesDir(), "downloadedArchives").list().length);
    }

    /** Wallpaper sheet and keyboard pages start them through ThemeDownloadHelper, one after another. */
    @Test
    public void imageWallpaperQueuedBetweenTwoThemesIsSavedAsImage() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        ReadTopNewJson.GetInstance().updateAppMap(new RemoteThemeRepository().getAllApps().blockingGet());
        AppAttrib wallpaper = null;
        // Keeps the last wallpaper in the returned list whose lw_type is image.
        for (AppAttrib wp : ApiClient.createService(ApiClient.ContentApi.class).getTopWallpapers(0, 100).blockingGet()) {
            if ("image".equals(wp.lw_type)) wallpaper = wp;
        }
        final List<String> finished = new ArrayList<>();
        // With no package given, it records the package_name of each finish it hears, whether
        // zip_success or download_error.
        new DownloadPackageService.DownloadStateHandler(context, null, (Bundle extras) -> {
            String status = extras.getString("package_status");
            if ("zip_success".equals(status) || "download_error".equals(status)) finished.add(extras.getString("package_name"));
        });

        // Three requests in order: a theme, the image wallpaper as an archive, then a second
        // theme.
        new ThemeDownloadHelper(context).downloadInternalTheme(PACKAGE, false);
        new ThemeDownloadHelper(context).downloadArchive(wallpaper.packageName, wallpaper.resource_img, true);
        new ThemeDownloadHelper(context).downloadInternalTheme("com.privolor.keyboard.theme.ocean_calm", false);
        // One service instance takes all three queued intents in the order they were started, with
        // start ids 1, 2 and 3.
        ServiceController<DownloadPackageService> service = Robolectric.buildService(DownloadPackageService.class,
                shadowOf(context).getNextStartedService()).create().startCommand(0, 1);
        service.withIntent(shadowOf(context).getNextStartedService()).startCommand(0, 2);
        service.withIntent(shadowOf(context).getNextStartedService()).startCommand(0, 3);
        long end = System.currentTimeMillis() + 20000;
        // Waits for three finishes or 20 s, whichever comes first.
        while (finished.size() < 3 && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }

        assertTrue("finished " + finished, finished.contains(wallpaper.packageName));
        // An image wallpaper ends up as wallpaper.jpg under wallpapers/<package>, not as an
        // unpacked theme.
        assertTrue("wallpaper.jpg written", new File(context.getFilesDir(),
                "wallpapers/" + wallpaper.packageName + "/wallpaper.jpg").length() > 0);
    }
}
