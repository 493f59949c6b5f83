package com.privolor.livewallpaper.libgdx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.service.wallpaper.WallpaperService;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.graphics.GL20;
import com.privolor.helper.ThemeDownloadHelper;
import com.privolor.inappcontent.DownloadPackageService;
import com.privolor.livewallpaper.LiveWallpaper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import app.wallpaper3.WallpaperHelper;
import config.ServerUrl;
import stubserver.StubServer;

/**
 * Issue 9, job 6: a wallpaper downloaded from the stub server is set through WallpaperHelper, the
 * libGDX wallpaper service starts and its listener renders a frame of it on the headless backend.
 */
@RunWith(RobolectricTestRunner.class)
public class LibGdxLiveWallpaperTest {
    private static final String PACKAGE = "com.privolor.livewallpaper.sunset_sky";
    private StubServer server;
    /** GL calls made by the listener, as "name" or "name:width" for glTexImage2D. */
    private final List<String> glCalls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new StubServer().start();
        System.setProperty(ServerUrl.PROPERTY, server.getUrl());
    }

    @After
    public void tearDown() {
        System.clearProperty(ServerUrl.PROPERTY);
        server.stop();
    }

    @Test
    public void downloadedImageWallpaperIsRenderedByTheService() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        ThemeDownloadHelper helper = new ThemeDownloadHelper(context);
        List<ThemeDownloadHelper.Status> statuses = new ArrayList<>();
        helper.getStatusStream().subscribe(result -> statuses.add(result.status));
        helper.downloadArchive(PACKAGE, server.getUrl() + "images/wp_sunset_sky.png", true);
        Robolectric.buildService(DownloadPackageService.class, shadowOf(context).getNextStartedService())
                .create().startCommand(0, 1);
        long end = System.currentTimeMillis() + 20000;
        while (!statuses.contains(ThemeDownloadHelper.Status.SUCCESS) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        File dir = new File(context.getFilesDir(), "wallpapers/" + PACKAGE);
        assertTrue("statuses " + statuses, new File(dir, "wallpaper.jpg").length() > 0);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LiveWallpaper wallpaper = new LiveWallpaper();
        wallpaper.load(dir);
        WallpaperHelper.launchDiskWallpaper(activity, wallpaper);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        ComponentName component = chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);

        LibGdxLiveWallpaper service = (LibGdxLiveWallpaper) Robolectric
                .setupService(Class.forName(component.getClassName()).asSubclass(LibGdxLiveWallpaper.class));
        WallpaperService.Engine engine = service.onCreateEngine();
        try {
            engine.onSurfaceCreated(engine.getSurfaceHolder());
        } catch (UnsatisfiedLinkError noEgl) {
            // The listener is made; the Android backend's GL view needs EGL, which Robolectric lacks.
        }
        renderFrames(service.videoListener);

        // The served wp_sunset_sky.png is 8 pixels wide.
        assertTrue(glCalls.toString(), glCalls.contains("glTexImage2D:8"));
        assertTrue(glCalls.toString(), glCalls.contains("glDrawElements"));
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
        for (int i = 0; i < 50 && !glCalls.contains("glDrawElements"); i++) {
            listener.render();
            Thread.sleep(20);
        }
    }
}
