/*
 * Runs one UnityPlayer, shared by every engine of this service, as a live wallpaper. The player
 * goes to the engine that most recently gained a surface or became visible. Service fields hold
 * the shared state: surfaceCount counts live surfaces, focusCount counts visible engines, and
 * activeEngine receives the player's display and touch input. The player is created with the first
 * surface and destroyed with the last, while visibility changes drive its pause, resume and window
 * focus. When an engine becomes visible it checks the bundle's config.json version, and if the
 * bundle is not ready it shows a loading or error screen.
 */
package com.privolor.livewallpaper.unity;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.unity3d.player.UnityPlayer;
import com.privolor.livewallpaper.LiveWallpaperConfig;

import app.common.AnalyticsHelper;
import app.wallpaper3.WallpaperConfigReader;
import app.wallpaper3.WallpaperPreferences;
import app.logging.CrashLogger;
import app.util.StringUtils;
import app.wallpaper.WallpaperUtility;

import java.io.File;

public class UnityWallpaperService
        extends WallpaperService {
    private static final String TAG = "UnityWallpaperService";

    /**
     * Static, set in onCreate and again in onCreateEngine if still null; the engines' path and
     * shortname lookups read it.
     */
    public static Context appContext;
    protected volatile UnityPlayer unityPlayer = null;
    protected int surfaceCount = 0;
    protected int focusCount = 0;
    /**
     * Only this engine passes its surface to the player and forwards touches.
     */
    protected volatile UnityWallpaperService.WallpaperEngine activeEngine = null;
    /**
     * Zero-length array used only as a monitor for setActiveEngine.
     */
    volatile int[] lock = new int[0];
    private AnalyticsHelper bundleHelper;

    private Handler mainHandler;

    private void applyShortname(String shortname) {
    }

    protected void setActiveEngine(final UnityWallpaperService.WallpaperEngine engine) {
        synchronized (lock) {
            activeEngine = engine;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (unityPlayer != null) {
            unityPlayer.configurationChanged(newConfig);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        bundleHelper = new AnalyticsHelper(appContext);
        mainHandler = new Handler(getMainLooper());
    }

    @Override
    public Engine onCreateEngine() {
        if (null == appContext) {
            appContext = getApplicationContext();
        }

        return new UnityWallpaperService.WallpaperEngine();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        if (unityPlayer != null) {
            unityPlayer.lowMemory();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        // Only the critical running level reaches the player; other levels go just to the
        // superclass.
        if (TRIM_MEMORY_RUNNING_CRITICAL == level && unityPlayer != null) {
            unityPlayer.lowMemory();
        }
    }

    private class WallpaperEngine
            extends Engine {
        protected boolean visible = false;
        private boolean bundleReady = false; //is it correctly installed

        /**
         * Parses bundleVersion from config.json as an integer: "3" or "4" gives true, "2" gives
         * false, and "v3" or null throws NumberFormatException, which is logged and gives false.
         */
        private boolean isBundleVersionCorrect() {

            LiveWallpaperConfig wallpaperConfig = WallpaperConfigReader.readConfig(new File(getBundlePath(), "config.json"));
            try {
                return Integer.parseInt(wallpaperConfig.bundleVersion) >= 3;
            } catch (NumberFormatException nfe) {
                Log.e(TAG, "isBundleVersionCorrect", nfe);
            }
            return false;
        }

        /**
         * Only calls the analytics helper; it is posted to the main handler when the shortname is
         * empty.
         */
        private void loadBundle() {
            bundleHelper.logUnityErrorShortname();
        }

        private void reloadBundle() {
            bundleHelper.logUnityShortnamePreview();
        }

        /**
         * Inactive engines are skipped so their surface changes cannot take display 0 away from
         * the active engine.
         */
        private void updateDisplay() {

            if (activeEngine == this) {
                unityPlayer.displayChanged(0, getSurfaceHolder().getSurface());
            }
        }

        /**
         * After decrementing, focusCount is clamped below surfaceCount: with one surface and
         * focusCount 2, it drops to 1 and is then clamped to 0. The player pauses only when no
         * engine remains visible.
         */
        private void onEngineDetached() {
            --focusCount;
            if (focusCount >= surfaceCount) {
                focusCount = Math.max(surfaceCount - 1, 0);
            }

            if ((activeEngine != null) && (focusCount == 0)) {
                unityPlayer.windowFocusChanged(false);
                unityPlayer.pause(); //pause only active/visible engine
            }
        }

        /**
         * Taking over from another engine pauses the player and detaches display 0 before
         * attaching this surface. If another engine is still visible (focusCount above 1), the
         * player resumes at once.
         */
        private void onEngineAttached() {
            ++focusCount;
            // While no engine is active, as after the last surface was destroyed, only the count
            // changes.
            if ((activeEngine != null)) {
                if (activeEngine != this) {
                    setActiveEngine(this);

                    unityPlayer.windowFocusChanged(false);
                    unityPlayer.pause();
                    unityPlayer.displayChanged(0, null);

                    updateDisplay();

                    if (focusCount > 1) {
                        unityPlayer.resume();
                        unityPlayer.windowFocusChanged(true);
                        WallpaperUtility.setPreviewMode(isPreview());
                    }
                } else {
                    updateDisplay();
                }

                // Apart from a switch of engines, the player resumes only on the first visible engine.
                if (focusCount == 1) {
                    unityPlayer.resume();
                    unityPlayer.windowFocusChanged(true);
                    WallpaperUtility.setPreviewMode(isPreview());
                }

                // bundleReady picks between starting the wallpaper and the update screen.
                if (bundleReady) {
                    WallpaperUtility.initializeWallpaper(getApplicationContext(), isPreview());
                } else {
                    WallpaperUtility.openLoadingScreen("Updating wallpaper...\n\n Please make sure your internet connection is active");
                }
            }
        }

        /**
         * A non-preview engine with no stored path falls back to the preview's bundle path; a
         * preview engine never falls back.
         */
        private String getBundlePath() {
            String bundlePath = WallpaperUtility.getWallpaperPath(appContext, isPreview());
            if (StringUtils.isEmpty(bundlePath) && !isPreview()) {
                bundlePath = WallpaperPreferences.getUnityPreviewPath(appContext);
            }
            return bundlePath;
        }

        /**
         * Same fallback as getBundlePath, but using the preview shortname is also recorded as an
         * exception and triggers reloadBundle on the main thread.
         */
        private String getShortname() {

            String shortname = WallpaperUtility.getWallpaperShortName(appContext, isPreview());
            if (StringUtils.isEmpty(shortname) && !isPreview()) {
                shortname = WallpaperPreferences.getUnityPreviewShortName(appContext);
                if (StringUtils.isNotEmpty(shortname)) {
                    CrashLogger.recordException(new RuntimeException("Use preview shortname"));
                    mainHandler.post(this::reloadBundle);
                }
            }
            return shortname;
        }

        void showLoadError() {
            WallpaperUtility.openLoadingScreen("Error code 1. Please re-apply your wallpaper.");
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            CrashLogger.logBreadcrumb(TAG, "Engine > onCreate()");
            super.onCreate(surfaceHolder);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            CrashLogger.logBreadcrumb(TAG, "onSurfaceChanged > shortname " + WallpaperUtility.getWallpaperShortName(appContext, isPreview()));
            updateDisplay();
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder surfaceHolder) {
            // Counted before becoming active, so a new surface always takes the player from
            // whichever engine held it.
            ++surfaceCount;
            setActiveEngine(this);
            super.onSurfaceCreated(surfaceHolder);

            // The first surface resets focusCount so counts left from earlier surfaces do not
            // carry over.
            if (surfaceCount == 1) {
                focusCount = 0;
            }

            // The player exists only while some surface does; updateDisplay attaches it right away
            // because this engine was just made active.
            if ((surfaceCount == 1) && (unityPlayer == null)) {
                unityPlayer = new UnityPlayer(getApplicationContext());
                updateDisplay();
                WallpaperUtility.setPreviewMode(isPreview());
            }
            WallpaperUtility.unloadAssetBundles();
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder surfaceHolder) {
            --surfaceCount;

            // The active engine detaches display 0 before its surface goes, and calls super only
            // at the end, while the surface is still valid.
            if (activeEngine == this && unityPlayer != null) {
                unityPlayer.windowFocusChanged(false);
                unityPlayer.pause();
                unityPlayer.displayChanged(0, null);
            }
            // With the last surface gone, the player is destroyed and activeEngine cleared, so
            // later attach calls do nothing until a new surface appears.
            if (surfaceCount == 0) {
                activeEngine = null;

                if (unityPlayer != null) {
                    unityPlayer.destroy();
                    unityPlayer = null;
                }
            }
            super.onSurfaceDestroyed(surfaceHolder);
        }

        @Override
        public void onTouchEvent(MotionEvent motionEvent) {
            // Touches from inactive engines are dropped.
            if (activeEngine == this && unityPlayer != null) {
                unityPlayer.injectEvent(motionEvent);
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            // Once true, bundleReady stays true; until then config.json is read again on every
            // visibility callback.
            if (!bundleReady) {
                bundleReady = isBundleVersionCorrect();
            }
            if (visible && !bundleReady) { //not correct bundle version and user apply wallpaper
                String shortname = getShortname();
                CrashLogger.logBreadcrumb("onVisibilityChanged", "shortname " + shortname + " isPreview " + isPreview() + " bundleReady " + bundleReady);
                if (StringUtils.isEmpty(shortname)) {
                    // The error screen is opened through activeEngine, not through this engine.
                    activeEngine.showLoadError();
                    mainHandler.post(this::loadBundle);
                    CrashLogger.recordException(new IllegalStateException("Empty shortname"));
                } else {
                    applyShortname(shortname);
                }
            }
            // Only a real change updates focusCount, so repeated callbacks with the same value are
            // not counted twice.
            if (this.visible != visible) {
                this.visible = visible;

                if (visible) {
                    onEngineAttached();
                } else {
                    onEngineDetached();
                }
            }
        }
    }
}
