package com.privolor.livewallpaper.libgdx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.service.wallpaper.WallpaperService;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.graphics.GL20;
import com.privolor.keyboard.R;
import com.privolor.navigation.Screen;
import com.privolor.ui.activity.MainActivity;
import com.privolor.ui.activity.MainActivityTest;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import app.wallpaper2.WallpaperCarouselsTest;

/**
 * A wallpaper applied from the carousel opens the chooser for a libGDX wallpaper
 * service, and the service, started as the system starts it, draws what was applied on the
 * headless backend: a packaged video plays its movie.mp4; a still image applied next (through the
 * other service, as the video is then the current wallpaper) draws its texture.
 */
@RunWith(RobolectricTestRunner.class)
public class LibGdxLiveWallpaperTest {
    /** GL calls made by the listener, as "name" or "name:width" for glTexImage2D. */
    private final List<String> glCalls = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        WallpaperCarouselsTest.startServer();
    }

    @AfterClass
    public static void stopServer() {
        WallpaperCarouselsTest.stopServer();
    }

    @Test
    public void appliedVideoAndImageAreDrawnByTheChosenService() throws Exception {
        MainActivity activity = WallpaperCarouselsTest.launch();
        WallpaperCarouselsTest.openWallpaperTile(activity, 0);
        File movie = new File(activity.getFilesDir(), "wallpapers/com.privolor.livewallpaper.neon_waves/movie.mp4");
        // The system's decoder knows the downloaded file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(movie.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ComponentName component = downloadAndApply(activity);
        assertEquals(LibGdxLiveWallpaper.class.getName(), component.getClassName());
        renderFrames(startService(component));
        assertTrue(movie.length() > 0);
        assertTrue(glCalls.toString(), glCalls.contains("glDrawArrays"));

        // Set as the wallpaper in the chooser, which holds the permission for it; the next
        // wallpaper goes to the other service.
        shadowOf(activity.getApplication()).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT");
        ReflectionHelpers.callInstanceMethod(WallpaperManager.getInstance(activity), "setWallpaperComponent",
                ReflectionHelpers.ClassParameter.from(ComponentName.class, component));
        DiscreteScrollView carousel = activity.findViewById(R.id.carousel);
        carousel.smoothScrollToPosition(1);
        WallpaperCarouselsTest.settle();
        component = downloadAndApply(activity);
        assertEquals(LibGdxLiveWallpaperAlternate.class.getName(), component.getClassName());
        glCalls.clear();
        renderFrames(startService(component));
        // The served wp_sunset_sky.png is 8 pixels wide.
        assertTrue(glCalls.toString(), glCalls.contains("glTexImage2D:8"));
        assertTrue(glCalls.toString(), glCalls.contains("glDrawElements"));
    }

    /**
     * Taps the carousel's button to download the wallpaper shown (its video watched first, as it is
     * locked), then again to apply it; the chooser's service.
     */
    private static ComponentName downloadAndApply(MainActivity activity) {
        activity.findViewById(R.id.wallpaper_download).performClick();
        WallpaperCarouselsTest.settle();
        MainActivityTest.watchVideo(activity.getSupportFragmentManager().findFragmentByTag(Screen.WallpapersCarousel.name()));
        WallpaperCarouselsTest.settle();
        activity.findViewById(R.id.wallpaper_download).performClick();
        WallpaperCarouselsTest.settle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        return chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
    }

    /** Starts the service and its engine as the system does; the listener the service made. */
    private static ApplicationListener startService(ComponentName component) throws Exception {
        LibGdxLiveWallpaper service = (LibGdxLiveWallpaper) Robolectric
                .setupService(Class.forName(component.getClassName()).asSubclass(LibGdxLiveWallpaper.class));
        WallpaperService.Engine engine = service.onCreateEngine();
        try {
            engine.onSurfaceCreated(engine.getSurfaceHolder());
        } catch (LinkageError noEgl) {
            // The listener is made; the Android backend's GL view needs EGL, which Robolectric lacks
            // (its class fails to load, and again for a second service).
        }
        return service.videoListener;
    }

    /** Runs the listener on the headless backend, with a GL that only records its calls. */
    private void renderFrames(ApplicationListener listener) throws Exception {
        new HeadlessApplication(new ApplicationAdapter() {
        });
        Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[]{GL20.class},
                (proxy, method, args) -> {
                    String name = method.getName();
                    glCalls.add(name.equals("glTexImage2D") ? name + ":" + args[3] : name);
                    if ((name.equals("glGetShaderiv") || name.equals("glGetProgramiv"))
                            && ((int) args[1] == GL20.GL_COMPILE_STATUS || (int) args[1] == GL20.GL_LINK_STATUS)) {
                        ((IntBuffer) args[2]).put(0, 1);
                    }
                    Class<?> type = method.getReturnType();
                    return type == int.class ? 1 : type == boolean.class ? false : type == String.class ? "" : null;
                });
        listener.create();
        listener.resize(480, 800);
        for (int i = 0; i < 50; i++) {
            listener.render();
            // The player's callbacks come on the main looper.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
