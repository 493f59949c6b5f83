/*
 * An abstract GLSurfaceView.Renderer that drives a native drawing object, whose handle is kept in
 * nativeObj. onSurfaceCreated builds that object, first releasing any earlier one. ready() is true
 * only when a handle exists and an EGL context is current on the calling thread. Each trySet
 * method and tryUpdateTheme either applies its value at once or stores it as pending.
 * onSurfaceChanged resizes the native side and then replays whatever is pending. Subclasses supply
 * updateTheme, and finalize releases the native object.
 */
package com.privolor.keyboard.woke;

import android.opengl.GLSurfaceView;
import android.util.Log;
import android.util.Pair;

import com.privolor.keyboard.inputmethod.keyboard.Key;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

import app.util.ValueHolder;

abstract class WokeRenderer implements GLSurfaceView.Renderer {
    private static final String TAG = "WokeRenderer";

    /**
     * Zero means no native object exists yet; it is set by nativeCreate in onSurfaceCreated.
     */
    long nativeObj;

    /**
     * prevGlview holds the view that trySetRefs replaced, so onDrawFrame can hand it to the native
     * side for one last draw.
     */
    private WokeGLView glview, prevGlview;
    private boolean pendingGlview;
    private Pair<Float, Float> pendingKeyExtension;
    /**
     * A holder, not the raw group, marks an animation as pending, so a pending null group is told
     * apart from nothing pending.
     */
    private ValueHolder<KeyAnimGroup> pendingPressAnim, pendingIdleAnim;
    private boolean pendingUpdateTheme;

    /**
     * True when the calling thread has no bound EGL context, for example on any thread other than
     * the GL thread.
     */
    protected static boolean noGLContext() {
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLContext context = egl.eglGetCurrentContext();
        return context.equals(EGL10.EGL_NO_CONTEXT);
    }

    private native long nativeCreate(WokeGLView glView);
    private native void nativeChangeSize(long handle, int width, int height);
    private native void nativeRelease(long handle);
    private native void nativeSleep(long handle);
    private native void nativeWakeup(long handle);
    private native void nativeDrawFrame(long handle);
    protected native void nativeSetKeyBgs(long handle, WokeResources.KeyBg[] keyBgs);
    private native void nativePrepareForLastDraw(long handle, WokeGLView glView);
    private native void nativeSetGLView(long handle, WokeGLView glView);
    private native int nativeGetFPS(long handle);
    private native void nativeDoKeyAnimation(long handle, Key key);
    private native void nativeSetKeyExtension(long handle, float dpWidth, float dpHeight);
    private native void nativeSetPressAnim(long handle, KeyAnimGroup keyGroups);
    private native void nativeSetIdleAnim(long handle, KeyAnimGroup keyGroups);

    private void release() {
        nativeRelease(nativeObj);
    }

    void doKeyAnimation(Key key) {
        if (!ready()) return;
        nativeDoKeyAnimation(nativeObj, key);
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            release();
        } finally {
            super.finalize();
        }
    }

    /**
     * Returns 0 when there is no native object or no current context.
     */
    public int getFPS() {
        if (!ready()) return 0;
        return nativeGetFPS(nativeObj);
    }

    protected abstract void updateTheme();

    @Override
    public void onDrawFrame(GL10 unused) {
        // without a current view, let the previous one draw its last frame
        if (glview == null) {
            nativePrepareForLastDraw(nativeObj, prevGlview);
            // prevGlview is cleared after the handoff, so later frames with no view pass null.
            prevGlview = null;
        }
        nativeDrawFrame(nativeObj);
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        // Resizes first, then replays pending values in a fixed order: view refs, theme, key
        // extension, press animation, idle animation. Each try call clears its pending mark on
        // success.
        nativeChangeSize(nativeObj, width, height);
        if (pendingGlview)
            trySetRefs(glview);
        if (pendingUpdateTheme)
            tryUpdateTheme();
        if (pendingKeyExtension != null)
            trySetKeyExtension(pendingKeyExtension);
        if (pendingPressAnim != null)
            trySetPressAnim(pendingPressAnim.getValue());
        if (pendingIdleAnim != null)
            trySetIdleAnim(pendingIdleAnim.getValue());
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        // A new surface, for example after the context is lost, releases the old native object.
        // The new one is created with whatever glview is current, which may be null.
        if (nativeObj != 0)
            release();
        nativeObj = nativeCreate(glview);
    }

    protected boolean ready() {
        return nativeObj != 0 && !noGLContext();
    }

    public void sleep() {
        if (!ready()) return;
        nativeSleep(nativeObj);
    }

    void trySetIdleAnim(KeyAnimGroup keyGroups) {
        if (!ready()) {
            // Stored until onSurfaceChanged replays it; a later call replaces a value still
            // pending.
            pendingIdleAnim = new ValueHolder<>(keyGroups);
            return;
        }

        pendingIdleAnim = null;
        nativeSetIdleAnim(nativeObj, keyGroups);
    }

    public void trySetKeyExtension(Pair<Float, Float> dpSize) {
        if (!ready()) {
            pendingKeyExtension = dpSize;
            return;
        }
        pendingKeyExtension = null;
        nativeSetKeyExtension(nativeObj, dpSize.first, dpSize.second);
    }

    void trySetPressAnim(KeyAnimGroup keyGroups) {
        if (!ready()) {
            pendingPressAnim = new ValueHolder<>(keyGroups);
            return;
        }
        pendingPressAnim = null;
        nativeSetPressAnim(nativeObj, keyGroups);
    }

    void trySetRefs(WokeGLView glView) {
        // Sets the view even when not ready, so a later onSurfaceCreated passes it to
        // nativeCreate. For example, refs A then B give prevGlview A and glview B.
        Log.d(TAG, "trySetRefs " + glView);
        if (glview != null) {
            prevGlview = glview;
        }
        glview = glView;

        if (!ready()) {
            pendingGlview = true;
            return;
        }

        pendingGlview = false;
        nativeSetGLView(nativeObj, glView);
    }

    public void tryUpdateTheme() {
        // The pending flag is replayed from onSurfaceChanged once a context exists.
        if (!ready()) {
            Log.d(TAG, "Tried updateTheme but with no current context. Skipping...");
            pendingUpdateTheme = true;
            return;
        }
        pendingUpdateTheme = false;
        updateTheme();
    }

    public void wakeup() {
        if (!ready()) return;
        nativeWakeup(nativeObj);
    }
}
