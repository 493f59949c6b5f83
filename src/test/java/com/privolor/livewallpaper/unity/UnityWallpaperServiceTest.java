/*
 * Checks that a shown wallpaper engine tells Unity which bundle to load and keeps the player
 * running. The test writes a bundle directory with a config.json, stores its absolute path and
 * short name in WallpaperPreferences, and then drives an engine from UnityWallpaperService through
 * surface creation and visibility. The messages recorded by UnityPlayer.sentMessages() after it
 * becomes visible must include the short name and the path, with the load message directly after
 * the path. After the engine is hidden, its surface is destroyed and recreated, and it is shown
 * again, the player must not be left paused.
 */
package com.privolor.livewallpaper.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.service.wallpaper.WallpaperService;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import sun.misc.Unsafe;

import app.wallpaper3.WallpaperPreferences;

/** The Unity wallpaper service starts and loads the applied wallpaper bundle when shown. */
@RunWith(RobolectricTestRunner.class)
public class UnityWallpaperServiceTest {

    @Test
    public void shownEngineLoadsAppliedWallpaperIntoUnity() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File bundleDir = new File(context.getFilesDir(), "wallpapers/neon_lines");
        // mkdirs returns false both when the directory already exists and when it cannot be made,
        // so the test stops here in either case.
        assertTrue(bundleDir.mkdirs());
        try (FileOutputStream out = new FileOutputStream(new File(bundleDir, "config.json"))) {
            out.write("{\"bundleVersion\":\"3\"}".getBytes(StandardCharsets.UTF_8));
        }
        // The later messages are compared against these two values, the absolute path and
        // "neon_lines".
        WallpaperPreferences.setUnityWallpaperPath(context, bundleDir.getAbsolutePath());
        WallpaperPreferences.setUnityShortName(context, "neon_lines");

        UnityWallpaperService service = Robolectric.setupService(UnityWallpaperService.class);
        WallpaperService.Engine engine = service.onCreateEngine();
        // The system's engine wrapper (home screen, not a preview); its constructor needs the
        // WallpaperManager service, which this Robolectric cannot create for SDK 35.
        Unsafe unsafe = ReflectionHelpers.getStaticField(Unsafe.class, "theUnsafe");
        // allocateInstance builds the wrapper without running any constructor, so all of its
        // fields keep their default values.
        ReflectionHelpers.setField(engine, "mIWallpaperEngine", unsafe.allocateInstance(
                Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper")));
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        // Only messages from the visibility change on are inspected; anything sent during creation
        // or surface setup is left out by this starting index.
        int sentBefore = UnityPlayer.sentMessages().size();
        engine.onVisibilityChanged(true);

        List<String> sent = new ArrayList<>();
        // Each message becomes a "method=argument" string, so contains and indexOf can compare by
        // text.
        for (UnityPlayer.Message m : UnityPlayer.sentMessages().subList(sentBefore, UnityPlayer.sentMessages().size())) {
            sent.add(m.method + "=" + m.argument);
        }
        assertTrue(sent.toString(), sent.contains("SetWallpaperShortname=neon_lines"));
        assertTrue(sent.toString(), sent.contains("SetWallpaperPath=" + bundleDir.getAbsolutePath()));
        // The load message must be the very next one with an empty argument: a path message at
        // index 1 means the load message must be at 2; indexOf gives -1 when a message is absent.
        assertEquals(sent.indexOf("SetWallpaperPath=" + bundleDir.getAbsolutePath()) + 1,
                sent.indexOf("LoadWallpaperFromAssetBundle="));
        assertTrue(!service.unityPlayer.isPaused());

        // Hidden, its surface gone, then a new surface shown again: the wallpaper plays again.
        engine.onVisibilityChanged(false);
        // The surface is destroyed only after the engine is hidden, then recreated before it is
        // shown, which is the order the final check covers.
        engine.onSurfaceDestroyed(engine.getSurfaceHolder());
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        engine.onVisibilityChanged(true);
        assertTrue("player still paused after the surface was recreated", !service.unityPlayer.isPaused());
    }
}
