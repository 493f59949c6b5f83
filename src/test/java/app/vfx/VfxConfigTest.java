package app.vfx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;
import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.download.DownloadStatus;
import app.download.PackageDownloader;
import app.wallpaper2.WallpaperCarouselsTest;
import app.wallpaper3.WallpaperPreferences;
import config.ServerUrl;
import stubserver.StubServer;
import vfxlist.SharedViewModel;
import vfxlist.VfxLists;

@RunWith(RobolectricTestRunner.class)
public class VfxConfigTest {

    @Test
    public void chosenEffectsAreSavedAndReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        File dir = new File(context.getFilesDir(), "vfx_wallpaper");
        dir.mkdirs();

        VfxConfig chosen = new VfxConfig();
        chosen.backgroundName = "snow";
        chosen.save(dir.getPath());

        VfxConfig loaded = VfxConfig.load(dir.getPath());
        assertEquals("snow", loaded.backgroundName);
        assertTrue(loaded.hasBackground());
        assertFalse(loaded.hasTouch());
    }

    /**
     * Issue 9, job 5: the effect list and the effect package come from the stub server (through the
     * CDN address the start saves), as the wallpaper preview loads them; the chosen one is saved.
     */
    @Test
    public void servedEffectDownloadsAndTheChoiceIsSaved() throws Exception {
        StubServer server = new StubServer().start();
        System.setProperty(ServerUrl.PROPERTY, server.getUrl());
        try {
            Context context = WallpaperCarouselsTest.launch();
            SharedViewModel lists = new SharedViewModel(RuntimeEnvironment.getApplication());
            lists.loadVfxLists();
            WallpaperCarouselsTest.settle();
            VfxLists served = lists.getVfxLists().getValue();
            VfxEntry effect = served.getOverlays().get(0);
            assertEquals("sparkle", effect.getTitle());

            List<DownloadStatus> statuses = new ArrayList<>();
            PackageDownloader.download(context, effect.getTitle(), "overlay",
                    WallpaperPreferences.getUgcCdn(context) + effect.getResource()).subscribe(statuses::add);
            WallpaperCarouselsTest.settle();
            assertTrue(PackageDownloader.isDownloaded(context, "vfx/overlay/sparkle"));
            VfxPreset preset = VfxPresetLoader.loadPreset(context, effect.getTitle(), "overlay");
            assertTrue(new File(context.getFilesDir(), "downloads/" + preset.path).isFile());

            File wallpaperDir = new File(context.getFilesDir(), "wallpapers/neon_waves");
            wallpaperDir.mkdirs();
            VfxConfig chosen = new VfxConfig();
            chosen.backgroundName = preset.name;
            chosen.save(wallpaperDir.getPath());
            assertEquals("sparkle", VfxConfig.load(wallpaperDir.getPath()).backgroundName);
        } finally {
            server.stop();
            System.clearProperty(ServerUrl.PROPERTY);
        }
    }
}
