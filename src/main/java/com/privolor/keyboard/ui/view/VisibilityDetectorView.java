/*
 * View that reports, once per assigned callback, when a layout pass first finds it inside the
 * screen bounds. While attached, it listens to global layout passes of its window's view tree. On
 * the first pass where isOnScreen holds, it runs pendingCallback and clears it. The screen size is
 * read from display metrics only at construction and is not refreshed afterwards.
 */
package com.privolor.keyboard.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import callback.ActionCallback;

public class VisibilityDetectorView extends View {


    public VisibilityDetectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScreenSize();
    }


    public VisibilityDetectorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScreenSize();
    }


    /**
     * Captured once, and used as the bounds in isOnScreen.
     */
    private void initScreenSize() {
        screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
    }

    // Invoked once, on the first layout pass in which the view is on screen
    private ActionCallback pendingCallback;

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A listener is added on every attach and removed on detach. It stays registered after the callback fires,
        // which then only sees a null callback.
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (isOnScreen() && pendingCallback != null) {
                    pendingCallback.callback();
                    // Clearing after the call keeps later layout passes from running it again.
                    pendingCallback = null;
                }
            }
        };
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the listener on detach stops the tree observer from keeping it after the view
        // leaves the window. A fresh one is added on the next attach.
        if (layoutListener != null) {
            getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            layoutListener = null;
        }
        super.onDetachedFromWindow();
    }


    /**
     * Only appears in the onDraw debug log.
     */
    String debugTag;
    int screenWidth;
    int screenHeight;


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.d("VisibilityDetector", "onDraw " + debugTag);
    }


    @Override
    public void layout(int l, int t, int r, int b) {
        super.layout(l, t, r, b);
    }

    /**
     * Only the top-left corner is tested. On a 1080×1920 screen, a corner at (100, 2000) fails
     * because 2000 ≥ 1920, while a view cut off at the right or bottom still passes if its corner
     * lies inside.
     */
    public boolean isOnScreen() {
        int[] loca = new int[2];
        getLocationOnScreen(loca);
        return loca[0] >= 0 && loca[0] < screenWidth && loca[1] >= 0 && loca[1] < screenHeight;
    }
}
