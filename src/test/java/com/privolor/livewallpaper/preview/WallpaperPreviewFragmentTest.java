package com.privolor.livewallpaper.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.privolor.keyboard.R;
import com.privolor.navigation.Screen;
import com.privolor.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import app.navigation.NavigationEvent;
import app.navigation.Navigator;
import app.settings.ThemeDiskManager;
import app.vfx.VfxConfig;
import app.wallpaper2.WallpaperCarouselsTest;
import config.ServerUrl;
import constants.WallpaperConstants;
import stubserver.StubServer;

/**
 * The rewarded unlock: in the live wallpaper preview a locked effect from the
 * stub server is unlocked through the rewarded-video dialog and ad, downloaded, and saved as the
 * wallpaper's choice; saving closes the preview.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.badlogic.gdx.backends.android",
        shadows = WallpaperPreviewFragmentTest.ShadowAndroidGraphics.class)
public class WallpaperPreviewFragmentTest {
    private static final String WALLPAPER = "com.privolor.livewallpaper.neon_waves";

    /** The preview's libGDX view asks for OpenGL ES 2.0 through EGL, which Robolectric lacks. */
    @Implements(className = "com.badlogic.gdx.backends.android.AndroidGraphics", isInAndroidSdk = false)
    public static class ShadowAndroidGraphics {
        @Implementation
        protected boolean checkGL20() {
            return true;
        }

        /** Nor is there a GL thread to answer destroy's wait for the last frame when the preview closes. */
        @Implementation
        protected void destroy() {
        }
    }

    @Test
    public void lockedEffectIsUnlockedByRewardedAdDownloadedSavedAndClosed() throws Exception {
        // The served data with one more effect, a premium copy of sparkle named stars.
        Path data = Files.createTempDirectory("stubdata");
        Path served = StubServer.defaultDataDir();
        try (Stream<Path> files = Files.walk(served)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path copy = data.resolve(served.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(copy);
                } else {
                    Files.copy(file, copy);
                }
            }
        }
        Path stars = data.resolve("vfx/stars");
        Files.move(data.resolve("vfx/sparkle"), stars);
        Files.write(stars.resolve("vfx.properties"), "title=stars\nvfx_icon=images/vfx_sparkle.png\npremium=1\n"
                .getBytes(StandardCharsets.UTF_8));
        StubServer server = new StubServer(data).start();
        System.setProperty(ServerUrl.PROPERTY, server.getUrl());
        try {
            MainActivity activity = WallpaperCarouselsTest.launch();
            // The wallpaper's folder, as its download leaves it; the choice is saved there.
            File saved = new File(ThemeDiskManager.getBaseDir(activity, WallpaperConstants.DIR), WALLPAPER);
            assertTrue(saved.mkdirs());
            Bundle args = new Bundle();
            args.putString("arg_wallpaper_packagename", WALLPAPER);
            Navigator.postNavigationEvent(new NavigationEvent(Screen.WallpaperPreview, args));
            WallpaperCarouselsTest.settle();
            assertEquals(Screen.WallpaperPreview, WallpaperCarouselsTest.top());

            RecyclerView overlays = activity.findViewById(R.id.rvOverlayVFX);
            assertEquals(2, overlays.getAdapter().getItemCount());
            overlays.measure(0, 0);
            overlays.layout(0, 0, 480, 200);
            overlays.findViewHolderForAdapterPosition(1).itemView.performClick();
            WallpaperCarouselsTest.settle();
            Fragment preview = activity.getSupportFragmentManager().findFragmentByTag(Screen.WallpaperPreview.name());
            UnlockWithVideoDialog dialog = (UnlockWithVideoDialog) preview.getChildFragmentManager()
                    .findFragmentByTag("UnlockWithVideoDialog");
            dialog.getDialog().findViewById(R.id.btnPositive).performClick();
            WallpaperCarouselsTest.settle();
            File effect = new File(activity.getFilesDir(), "downloads/vfx/overlay/stars/vfxconfig.json");
            assertTrue(effect.isFile());

            activity.findViewById(R.id.wp_preview_save).performClick();
            WallpaperCarouselsTest.settle();
            assertEquals("stars", VfxConfig.load(saved.getPath()).backgroundName);
            // and the preview closes
            assertEquals(Screen.Home, WallpaperCarouselsTest.top());
        } finally {
            server.stop();
            System.clearProperty(ServerUrl.PROPERTY);
        }
    }
}
