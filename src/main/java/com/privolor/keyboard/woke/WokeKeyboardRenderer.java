/*
 * Keyboard-layer renderer that forwards keyboard, effect, start animation, video and touch state
 * to a native object. Each try method stores the request. When ready() is false it records a
 * pending value and returns, and onSurfaceChanged later replays every pending request.
 * onSurfaceCreated separately resends the stored keyboard, theme and current effect. Dim, touch
 * and screenshot calls are not queued: they are dropped, or return null, while not ready.
 */
package com.privolor.keyboard.woke;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.util.Log;

import app.util.ValueHolder;

import com.privolor.keyboard.inputmethod.keyboard.Keyboard;
import com.privolor.keyboard.woke.startanimation.StartAnim;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class WokeKeyboardRenderer extends WokeRenderer {
    private static final String TAG = "WokeKeyboardRenderer";
    /**
     * Owned here: a replaced bitmap is recycled, so callers must not reuse an image after passing
     * a different one.
     */
    private Bitmap keyboardImage;
    private boolean pendingKeyboard;
    private boolean pendingHandleFirstFrame;
    /**
     * Boxed, so null means no pending request, apart from true or false.
     */
    private Boolean pendingVideoEnabled;
    private Boolean pendingExecuteStartAnim;
    private String pendingEffect;
    /**
     * The last requested effect, kept after it is applied so onSurfaceCreated can send it again.
     */
    private String currentEffect;
    /**
     * Wrapped so that a pending null StartAnim differs from having no pending request at all.
     */
    private ValueHolder<StartAnim> pendingStartAnim;
    private Keyboard keyboard;
    private VideoTextureListener videoListener;

    interface VideoTextureListener {
        void onVideoTextureChanged(SurfaceTexture texture, boolean run);
    }

    private void tryReleaseKeyboardImage() {
        if (this.keyboardImage == null) {
            return;
        }

        this.keyboardImage.recycle();
        this.keyboardImage = null;
    }

    public Keyboard getKeyboard() { return this.keyboard; }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);
        trySetKeyboard(this.keyboard, this.keyboardImage);
        tryUpdateTheme();
        trySetEffect(this.currentEffect);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        super.onSurfaceChanged(gl, width, height);
        // Apply any state that was requested before the renderer was ready.
        if (this.pendingKeyboard) {
            trySetKeyboard(this.keyboard, this.keyboardImage);
        }
        if (this.pendingVideoEnabled != null) {
            trySetVideoEnabled(this.pendingVideoEnabled);
        }
        if (this.pendingHandleFirstFrame) {
            tryHandleFirstFrame();
        }
        if (this.pendingEffect != null) {
            trySetEffect(this.pendingEffect);
        }

        if (this.pendingStartAnim != null) {
            trySetStartAnim(this.pendingStartAnim.getValue());
        }

        if (this.pendingExecuteStartAnim != null) {
            tryExecuteStartAnim(this.pendingExecuteStartAnim);
        }
    }

    void trySetEffect(String effect) {
        this.currentEffect = effect;
        if (!ready()) {
            Log.d(
                this.getClass().getSimpleName(),
                "Tried trySetEffect but with no current context. Skipping..."
            );
            this.pendingEffect = effect;
            return;
        }

        this.pendingEffect = null;
        nativeSetEffect(nativeObj, effect);
    }

    void tryExecuteStartAnim(boolean shouldReveal) {
        if (!ready()) {
            this.pendingExecuteStartAnim = shouldReveal;
            return;
        }

        this.pendingExecuteStartAnim = null;
        nativeExecuteStartAnim(nativeObj, shouldReveal);
    }

    void setDimBackground(boolean dim) {
        if (!ready()) {
            return;
        }

        nativeSetDimBackground(nativeObj, dim);
    }

    Bitmap takeScreenshot() {
        if (!ready()) {
            return null;
        }

        return nativeTakeScreenshot(nativeObj);
    }

    void trySetStartAnim(StartAnim startAnim) {
        if (!ready()) {
            this.pendingStartAnim = new ValueHolder<>(startAnim);
            return;
        }
        this.pendingStartAnim = null;
        nativeSetStartAnim(nativeObj, startAnim);
    }

    /**
     * When ready, both branches call videoListener, so setVideoTextureListener must be called
     * first.
     */
    void trySetVideoEnabled(boolean enabled) {
        if (!ready()) {
            Log.d(
                TAG,
                "Tried trySetVideoEnabled but with no current context. Skipping..."
            );
            this.pendingVideoEnabled = new Boolean(enabled);
            return;
        }

        this.pendingVideoEnabled = null;

        // Enabling passes the new texture with run set to false while the start animation is still
        // playing; disabling passes null with run true.
        if (enabled) {
            SurfaceTexture texture = nativeCreateVideoTexture(nativeObj);
            videoListener.onVideoTextureChanged(texture, !nativeIsRunningStartAnim(nativeObj));
        } else {
            nativeReleaseVideoTexture(nativeObj);
            nativeOnVideoReady(nativeObj, false);
            videoListener.onVideoTextureChanged(null, true);
            // Clearing this stops a first-frame request made before the video was switched off
            // from being replayed by onSurfaceChanged.
            this.pendingHandleFirstFrame = false;
        }
    }

    void tryHandleFirstFrame() {
        if (!ready()) {
            Log.d(
                TAG,
                "Tried tryHandleFirstFrame but with no current context. Skipping..."
            );
            this.pendingHandleFirstFrame = true;
            return;
        }

        this.pendingHandleFirstFrame = false;
        nativeOnVideoReady(nativeObj, true);
    }

    public void trySetKeyboard(Keyboard keyboard, Bitmap image) {
        this.keyboard = keyboard;
        // Passing the same bitmap again keeps it. A different one recycles the old image, even
        // when the renderer is not ready yet.
        if (this.keyboardImage != image) {
            tryReleaseKeyboardImage();
        }
        // Stored before the ready check, so onSurfaceCreated and onSurfaceChanged can resend it.
        this.keyboardImage = image;
        if (!ready()) {
            Log.d(
                TAG,
                "Tried trySetKeyboard but with no current context. Skipping..."
            );
            this.pendingKeyboard = true;
            return;
        }

        this.pendingKeyboard = false;
        nativeSetKeyboard(nativeObj, this.keyboard, this.keyboardImage);
    }

    void onTouchAtPosition(float x, float y) {
        if (!ready()) {
            return;
        }

        nativeOnTouchAtPosition(nativeObj, x, y);
    }

    void setVideoTextureListener(VideoTextureListener listener) {
        this.videoListener = listener;
    }

    @Override
    protected void updateTheme() {
        // Without a preview bitmap no theme is sent at all, the key backgrounds included.
        if (WokeResources.previewBitmap == null) {
            return;
        }
        nativeSetKeyboardBg(nativeObj, WokeResources.previewBitmap);
        nativeSetKeyBgs(nativeObj, WokeResources.keyBgs);
    }

    private native void nativeSetKeyboard(long nativeObj, Keyboard keyboard, Bitmap image);
    private native void nativeSetDimBackground(long nativeObj, boolean dim);
    private native void nativeSetKeyboardBg(long nativeObj, Bitmap image);
    private native void nativeOnTouchAtPosition(long nativeObj, float x, float y);
    private native void nativeExecuteStartAnim(long nativeObj, boolean reveal);
    private native boolean nativeIsRunningStartAnim(long nativeObj);
    private native void nativeSetEffect(long nativeObj, String effectName);
    private native void nativeSetStartAnim(long nativeObj, StartAnim start);
    private native void nativeOnVideoReady(long nativeObj, boolean readyForDisplay);
    private native void nativeReleaseVideoTexture(long nativeObj);
    private native SurfaceTexture nativeCreateVideoTexture(long nativeObj);
    private native Bitmap nativeTakeScreenshot(long nativeObj);
}
