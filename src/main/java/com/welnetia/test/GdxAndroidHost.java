/*
 * Lets libGDX run inside any Context, not only its own activity. initializeForView must be called
 * first: it builds the graphics, then the input on the graphics view, then audio, files, net and
 * clipboard. It then stores them in the Gdx statics, so libGDX code reaches this host through
 * Gdx.app. Until that call, the getters return null. The other methods hand the stored objects and
 * queues back to the backend, and send UI-thread work through one Handler. Calling
 * initializeForView again, on this host or another, overwrites the Gdx statics for the whole
 * process.
 */
package com.welnetia.test;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Debug;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.ApplicationLogger;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.LifecycleListener;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.android.AndroidApplicationBase;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidApplicationLogger;
import com.badlogic.gdx.backends.android.AndroidAudio;
import com.badlogic.gdx.backends.android.AndroidClipboard;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.backends.android.AndroidInput;
import com.badlogic.gdx.backends.android.AndroidNet;
import com.badlogic.gdx.backends.android.AndroidPreferences;
import com.badlogic.gdx.backends.android.DefaultAndroidAudio;
import com.badlogic.gdx.backends.android.DefaultAndroidFiles;
import com.badlogic.gdx.backends.android.DefaultAndroidInput;
import com.badlogic.gdx.backends.android.surfaceview.FillResolutionStrategy;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Clipboard;
import com.badlogic.gdx.utils.SnapshotArray;

/**
 * Hosts a libGDX application in a view for any Context (an activity or a layout's context), the way
 * AndroidApplication.initializeForView does inside its own activity.
 */
public class GdxAndroidHost implements AndroidApplicationBase {

    /**
     * Supplies the assets, system services, shared preferences and activity starts. The window and
     * exit work only when it is an Activity.
     */
    private final Context context;
    /**
     * new Handler() binds to the looper of the thread that builds the host, so build it on the
     * main thread if runOnUiThread and exit are to run there.
     */
    private final Handler handler = new Handler();
    /**
     * Filled by postRunnable and handed to the backend through getRunnables; postRunnable adds to
     * it under a lock on this array.
     */
    private final Array<Runnable> runnables = new Array<>();
    private final Array<Runnable> executedRunnables = new Array<>();
    /**
     * A SnapshotArray lets the listeners be iterated while add and remove change them; both of
     * those lock on this array.
     */
    private final SnapshotArray<LifecycleListener> lifecycleListeners = new SnapshotArray<>(LifecycleListener.class);
    private AndroidGraphics graphics;
    private AndroidInput input;
    private AndroidAudio audio;
    private Files files;
    private Net net;
    private Clipboard clipboard;
    private ApplicationListener listener;
    private ApplicationLogger logger = new AndroidApplicationLogger();
    /**
     * The level gates each log call by libGDX's constants (NONE 0, ERROR 1, INFO 2, DEBUG 3). At
     * the default 2, error passes (2 >= 1) and log passes (2 >= 2), but debug is dropped (2 >= 3
     * is false) until setLogLevel raises it.
     */
    private int logLevel = LOG_INFO;

    public GdxAndroidHost(Context context) {
        this.context = context;
    }

    public View initializeForView(ApplicationListener listener, AndroidApplicationConfiguration config) {
        this.listener = listener;
        // A config with no resolution strategy falls back to FillResolutionStrategy, so the view
        // takes the size its parent gives it.
        graphics = new AndroidGraphics(this, config, config.resolutionStrategy == null ? new FillResolutionStrategy() : config.resolutionStrategy);
        // Input must come after graphics, because it listens on the graphics view.
        input = createInput(this, context, graphics.getView(), config);
        audio = createAudio(context, config);
        files = new DefaultAndroidFiles(context.getAssets(), new ContextWrapper(context), true);
        net = new AndroidNet(this, config);
        clipboard = new AndroidClipboard(context);
        Gdx.app = this;
        Gdx.input = input;
        Gdx.audio = audio;
        Gdx.files = files;
        Gdx.graphics = graphics;
        Gdx.net = net;
        return graphics.getView();
    }

    @Override public Context getContext() { return context; }
    @Override public Array<Runnable> getRunnables() { return runnables; }
    @Override public Array<Runnable> getExecutedRunnables() { return executedRunnables; }
    @Override public void runOnUiThread(Runnable runnable) { handler.post(runnable); }
    @Override public void startActivity(Intent intent) { context.startActivity(intent); }
    @Override public AndroidInput getInput() { return input; }
    @Override public SnapshotArray<LifecycleListener> getLifecycleListeners() { return lifecycleListeners; }
    /**
     * Null when the context is not an Activity, such as a plain context wrapper from a layout.
     */
    @Override public Window getApplicationWindow() { return context instanceof Activity ? ((Activity) context).getWindow() : null; }
    @Override public WindowManager getWindowManager() { return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE); }
    @Override public void useImmersiveMode(boolean use) { }
    @Override public Handler getHandler() { return handler; }
    @Override public AndroidAudio createAudio(Context context, AndroidApplicationConfiguration config) { return new DefaultAndroidAudio(context, config); }
    @Override public AndroidInput createInput(com.badlogic.gdx.Application app, Context context, Object view, AndroidApplicationConfiguration config) { return new DefaultAndroidInput(app, context, view, config); }
    @Override public ApplicationListener getApplicationListener() { return listener; }
    @Override public Graphics getGraphics() { return graphics; }
    @Override public Audio getAudio() { return audio; }
    @Override public Files getFiles() { return files; }
    @Override public Net getNet() { return net; }
    @Override public void log(String tag, String message) { if (logLevel >= LOG_INFO) logger.log(tag, message); }
    @Override public void log(String tag, String message, Throwable t) { if (logLevel >= LOG_INFO) logger.log(tag, message, t); }
    @Override public void error(String tag, String message) { if (logLevel >= LOG_ERROR) logger.error(tag, message); }
    @Override public void error(String tag, String message, Throwable t) { if (logLevel >= LOG_ERROR) logger.error(tag, message, t); }
    @Override public void debug(String tag, String message) { if (logLevel >= LOG_DEBUG) logger.debug(tag, message); }
    @Override public void debug(String tag, String message, Throwable t) { if (logLevel >= LOG_DEBUG) logger.debug(tag, message, t); }
    @Override public void setLogLevel(int logLevel) { this.logLevel = logLevel; }
    @Override public int getLogLevel() { return logLevel; }
    @Override public void setApplicationLogger(ApplicationLogger logger) { this.logger = logger; }
    @Override public ApplicationLogger getApplicationLogger() { return logger; }
    @Override public ApplicationType getType() { return ApplicationType.Android; }
    @Override public int getVersion() { return android.os.Build.VERSION.SDK_INT; }
    @Override public long getJavaHeap() { return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory(); }
    @Override public long getNativeHeap() { return Debug.getNativeHeapAllocatedSize(); }
    /**
     * Each call wraps a new AndroidPreferences over the private SharedPreferences of that name, so
     * any two calls with the same name share storage.
     */
    @Override public Preferences getPreferences(String name) { return new AndroidPreferences(context.getSharedPreferences(name, Context.MODE_PRIVATE)); }
    @Override public Clipboard getClipboard() { return clipboard; }
    /**
     * Finishing is posted to the handler rather than run at once; with a non-activity context the
     * posted task does nothing.
     */
    @Override public void exit() { handler.post(() -> { if (context instanceof Activity) ((Activity) context).finish(); }); }

    /**
     * Other threads may call this, hence the lock. requestRendering wakes the render loop so the
     * runnable is reached even when rendering is not continuous. Before initializeForView,
     * graphics is null and the runnable just waits in the queue.
     */
    @Override
    public void postRunnable(Runnable runnable) {
        synchronized (runnables) {
            runnables.add(runnable);
            if (graphics != null) graphics.requestRendering();
        }
    }

    @Override
    public void addLifecycleListener(LifecycleListener listener) {
        synchronized (lifecycleListeners) {
            lifecycleListeners.add(listener);
        }
    }

    @Override
    public void removeLifecycleListener(LifecycleListener listener) {
        // Removes by identity (true), so an equal but distinct listener is left in place.
        synchronized (lifecycleListeners) {
            lifecycleListeners.removeValue(listener, true);
        }
    }
}
