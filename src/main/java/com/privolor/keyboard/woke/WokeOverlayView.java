/*
 * A GL surface view that sits over the activity's content view and shows key previews and
 * more-keys panels drawn by a WokeOverlayRenderer. The public show and hide methods set the
 * visibility flags on the calling thread, then pass the drawing work to the GL thread through
 * queueEvent. Showing makes the view VISIBLE at once. Hiding is delayed: a hide queues a 400 ms
 * check on the main thread, and the check sets the view GONE only if neither a popup nor a panel
 * is visible. Theme, key-extension and view-reference updates also go through the GL thread, and
 * the renderer holds them back until it has a context.
 */
package com.privolor.keyboard.woke;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privolor.data.theme.ThemeResourceDict;
import com.privolor.keyboard.inputmethod.keyboard.Key;
import com.privolor.keyboard.inputmethod.keyboard.Keyboard;

public class WokeOverlayView extends WokeGLView {

    private static final String TAG = "WokeOverlayView";

    /**
     * Assigned in setupGl during construction, so it is non-null for the lifetime of the view.
     */
    public WokeOverlayRenderer renderer;

    private boolean keyPopupVisible, panelVisible;
    /**
     * Bound to the main looper, so hideIfIdle touches visibility on the UI thread even though
     * scheduleHide itself runs as a GL-thread event.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable hideRunnable = () -> hideIfIdle();

    public WokeOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupGl();
    }

    static void attachToContentOf(WokeOverlayView wokeView, View parent) {
        wokeView.attachToContent(parent);
    }

    /**
     * The view is added GONE and becomes visible only when a popup or panel is shown; if no
     * content group is found it is never added.
     */
    private void attachToContent(View parent) {
        ViewGroup content = findContentGroup(parent);
        if (content == null) {
            Log.w(TAG, "Cannot find android.R.id.content view to add WokeKeyboardView");
        } else {
            content.addView(this);
            setVisibility(GONE);
        }
    }

    /**
     * Returns null when there is no root view, or when the root holds no android.R.id.content.
     */
    private ViewGroup findContentGroup(View parent) {
        View rootView = parent.getRootView();
        if (rootView == null) return null;
        return rootView.findViewById(android.R.id.content);
    }

    private void scheduleHide() {
        // Removing the pending check first restarts the delay on every hide. For example, hides at
        // 0 ms and 300 ms give a single check at 700 ms.
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, 400);
    }

    /**
     * Asks for a GLES 2 context with 8-bit RGBA channels and no depth or stencil buffer, drawn
     * above other surfaces. The context is kept across pause, and frames are drawn only on
     * request.
     */
    private void setupGl() {
        setEGLContextClientVersion(2);
        setZOrderOnTop(true);
        setPreserveEGLContextOnPause(true);
        setEGLConfigChooser(8, 8, 8, 8, 0, 0);
        getHolder().setFormat(PixelFormat.RGBA_8888);
        setRenderer(renderer = new WokeOverlayRenderer());
        setRenderMode(WokeGLView.RENDERMODE_WHEN_DIRTY);
    }

    private void resetRenderer() {
        renderer.hideAllKeyPreviews();
    }

    private void hideKeyPreview(int pointerId) {
        renderer.hideKeyPreview(pointerId);
    }

    private void resetPanel() {
        renderer.hideMoreKeys();
    }

    private void hideIfIdle() {
        // The flags can be set again by a show during the 400 ms delay, and in that case the view
        // stays visible.
        if (!keyPopupVisible && !panelVisible) {
            setVisibility(GONE);
        }
    }

    private void drawKeyPopup(Key key, int pointerId, TextView previewView,
                     int left, int top, int width, int height) {

        renderer.showKeyPreview(key, pointerId, previewView, left, top, width, height);
    }

    private void drawPanel(Keyboard kbd, Bitmap bitmap, View alignTo) {
        // The panel is placed at alignTo's current x and y.
        renderer.showMoreKeys(kbd, bitmap, alignTo.getX(), alignTo.getY());
    }

    @Override
    protected WokeRenderer getRenderer() {
        return renderer;
    }

    public void attachWhenReady(View anchor) {
        Runnable attach = new Runnable() {
            public void run() {
                attachToContentOf(WokeOverlayView.this, anchor);
            }
        };

        // without a content view yet, retry on the next loop pass
        ViewGroup content = findContentGroup(anchor);
        if (content == null) {
            // new Handler() posts to the calling thread's looper, and there is only one retry; if
            // the content group is still missing, attachToContent just logs a warning.
            new Handler().post(attach);
        } else {
            attach.run();
        }

    }

    public void hideKeyPopup() {
        // The flag is cleared at once, but the two queued events run in order on the GL thread:
        // previews are cleared before the hide check is scheduled.
        keyPopupVisible = false;
        queueEvent(this::resetRenderer);
        queueEvent(this::scheduleHide);
    }

    /**
     * Hides only the preview for pointerId rather than all previews.
     */
    public void hideKeyPopupAt(int pointerId) {
        // Clears the same shared flag as hideKeyPopup, even though only this pointer's preview is
        // removed.
        keyPopupVisible = false;
        queueEvent(() -> hideKeyPreview(pointerId));
        queueEvent(this::scheduleHide);
    }

    public void hidePanel() {
        panelVisible = false;
        queueEvent(this::resetPanel);
        queueEvent(this::scheduleHide);
    }

    void applyKeyExtension(ThemeResourceDict theme) {
        // The theme's width and height are read inside the event, so the GL thread sees the values
        // current when it runs, not those at call time.
        queueEvent(new Runnable() {
            public void run() {
                renderer.trySetKeyExtension(new Pair<>(theme.keyExtensionWidth.get(),
                        theme.keyExtensionHeight.get()));
            }
        });
    }

    public void bindRenderer() {
        // Passes this view to the renderer, which keeps the view it replaces so that view can draw
        // a last frame.
        queueEvent(new Runnable() {
            public void run() {
                renderer.trySetRefs(WokeOverlayView.this);
            }
        });
    }

    public void invalidateKey(Key key) {
        if (key == null) {
            return;
        }
        // The GL thread gets a new Key built from key, not the caller's instance, which may keep
        // changing after this call returns.
        final Key keyClone = new Key(key);
        Log.d(TAG, "invalidateKey " + keyClone);
        queueEvent(new Runnable() {
            public void run() {
                renderer.doKeyAnimation(keyClone);
            }
        });
    }

    public void showKeyPopup(Key key, int pointerId, TextView previewView,
                             int left, int top, int width, int height) {
        // The view is made visible before the draw event is queued, so the surface exists when the
        // renderer draws.
        setVisibility(VISIBLE);
        keyPopupVisible = true;
        queueEvent(() -> drawKeyPopup(key, pointerId, previewView, left, top, width, height));
    }

    public void showPanel(View v, Keyboard kbd, Bitmap bmp, float x, float y) {
        setVisibility(VISIBLE);
        panelVisible = true;
        queueEvent(() -> drawPanel(kbd, bmp, v));
    }

    void updateTheme() {
        // If the renderer has no context yet, it flags the theme update and replays it on the next
        // surface change.
        queueEvent(new Runnable() {
            public void run() {
                renderer.tryUpdateTheme();
            }
        });
    }

}
