/*
 * An overlay for changing the keyboard height by dragging a frame edge. The result is stored as a
 * multiplier, clamped to 0.9–1.2, under "resize_keyboard_height" in default preferences.
 * setupViews() must run first, because start and draw use the keyboard and parent views and the
 * paint it sets. A ResizeStartEvent starts a session, and each drag redraws the frame height and
 * computes newResizeMultiplier. Every finger lift saves that value and posts ResizeSavedEvent. A
 * touch that handleTouch rejects, or the reset button, posts ResizeCompleteEvent, which ends the
 * session and saves once more.
 */
package com.privolor.keyboard.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import app.events.Produce;
import app.util.GlobalEventBus;

import com.privolor.keyboard.R;

public class ResizeKeyboard extends RelativeLayout {
    public static class ResizeCompleteEvent {
    }

    public static class ResizeSavedEvent {
    }

    public static class ResizeStartEvent {
    }


    /**
     * Y of the first accepted ACTION_DOWN; 0 means no drag has started yet in this session.
     */
    private float touchStartY;
    /**
     * Finger travel from touchStartY. Moving up gives a negative value, which makes the frame
     * taller.
     */
    private float deltaY;
    private boolean resizing;

    private Paint framePaint;
    private float strokeWidth;


    private View keyboardView;
    private View parentView;

    private int[] viewLocation = new int[2];
    private int[] frameLocation = new int[2];
    private Rect frameRect = new Rect();
    private View resizeFrame;
    private int touchHeight;
    /**
     * The multiplier in effect when the session or the last drag began; it is used to recover the
     * keyboard's base height.
     */
    private float resizeMultiplier;
    private Button resetButton;
    /**
     * The value that the next endResize() will save, computed by drawFrame() or forced to 1 by
     * reset.
     */
    private float newResizeMultiplier;
    private float savedMultiplier;


    public ResizeKeyboard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ResizeKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Ends the session, hides the overlay and saves the last computed multiplier.
     */
    private void stopResize() {
        resizing = false;
        setVisibility(INVISIBLE);
        endResize();
    }

    /**
     * Only sets the pending value; it is saved when the ResizeCompleteEvent posted by the reset
     * click reaches stopResize().
     */
    private void resetMultiplier() {
        newResizeMultiplier = 1f;
    }

    /**
     * Loads the stored multiplier, clears drag state and draws the frame at the current keyboard
     * size before showing the overlay.
     */
    private void startResize() {
        resizeMultiplier = loadMultiplier(keyboardView.getContext());
        resizing = true;
        deltaY = 0;
        touchStartY = 0;
        drawFrame();
        setVisibility(VISIBLE);
    }

    private void endResize() {
        Log.d("ResizeKbdView", "doEndResize " +
                "resizeMultiplier " + resizeMultiplier +
                " newResizeMultiplier " + newResizeMultiplier);

        saveMultiplier(parentView.getContext(), newResizeMultiplier);
        parentView.invalidate();
        // Posted to the parent's queue so ResizeSavedEvent goes out after the current event
        // handling and the invalidate above.
        parentView.post(new Runnable() {
            @Override
            public void run() {
                GlobalEventBus.getBus().post(new ResizeSavedEvent());
            }
        });
    }

    public static float loadMultiplier(Context context) {
        // 1 when nothing has been saved, meaning the base height.
        return PreferenceManager.getDefaultSharedPreferences(context).getFloat("resize_keyboard_height", 1f);
    }

    public static void saveMultiplier(Context context, float value) {
        // Clamped before storing, e.g. 1.35 is saved as 1.2 and 0.5 as 0.9, matching drawFrame's
        // height limits.
        value = Math.min(1.2f, Math.max(value, 0.9f));
        PreferenceManager.getDefaultSharedPreferences(context).edit().putFloat("resize_keyboard_height", value).apply();
    }

    private void drawFrame() {

        if (!isResizing()) {
            Log.d("ResizeKbdView", "drawFrame off ");
            return;
        }

        keyboardView.getLocationInWindow(viewLocation);
        parentView.getLocationInWindow(frameLocation);

        // The keyboard's top offset inside the parent view, from both window positions.
        int frameTop = viewLocation[1] - frameLocation[1];
        int frameBottom = frameTop + keyboardView.getHeight();
        int frameRight = +keyboardView.getWidth();

        // Divides out the current multiplier to get the base height, e.g. 330 px at 1.1 gives 300
        // px.
        int unalteredTargetHeight = (int) ((frameBottom - frameTop) / resizeMultiplier);
        // The current height minus the finger travel. Continuing the example, a 45 px upward drag
        // gives 330 + 45 = 375.
        int targetHeight = (int) (frameBottom - (frameTop + deltaY));
        int minHeight = (int) (unalteredTargetHeight * 0.9f);
        int maxHeight = (int) (unalteredTargetHeight * 1.2f);
        // Clamped to 90–120 % of the base height, so 375 becomes 360 for a 300 px base.
        targetHeight = Math.min(Math.max(targetHeight, minHeight), maxHeight);

        Log.d("ResizeKbdView", "draw " +
                "resizeMultiplier " + resizeMultiplier +
                " newResizeMultiplier " + newResizeMultiplier +
                " deltaY " + deltaY +
                " newTargetHeight " + targetHeight +
                " unalteredTargetHeight " + unalteredTargetHeight);

        int newTop = frameBottom - targetHeight;
        // In the example, 360 / 300 gives 1.2.
        newResizeMultiplier = targetHeight / (float) unalteredTargetHeight;

        framePaint.setStrokeWidth(strokeWidth);
        framePaint.setStyle(Paint.Style.STROKE);
        // The paint gets one color when the frame is taller than the base height and another
        // otherwise.
        if (targetHeight > unalteredTargetHeight) {
            framePaint.setColor(Color.parseColor("#8F00FF00"));
        } else {
            framePaint.setColor(Color.parseColor("#8FFF0000"));
        }

        frameRect.set(0, newTop, frameRight, frameBottom);

        Log.d("ResizeKbdView", "drawFrame rect = " + frameRect.toString());

        // Only the rectangle's height is applied, as the frame view's layout height; requestLayout
        // makes the new height take effect.
        resizeFrame.getLayoutParams().height = frameRect.height();
        resizeFrame.invalidate();
        resizeFrame.requestLayout();
    }

    public void setupViews(View parentNewMenuView, View keyboardView) {
        this.keyboardView = keyboardView;
        this.parentView = parentNewMenuView;
        framePaint = new Paint();
        framePaint.setColor(Color.parseColor("#FFFFFF"));
        framePaint.setAntiAlias(true);
        framePaint.setAlpha(143);
        framePaint.setStyle(Paint.Style.STROKE);

        Resources res = parentView.getContext().getResources();
        strokeWidth = res.getDimensionPixelSize(R.dimen.resize_frame_width);
        touchHeight = res.getDimensionPixelSize(R.dimen.resize_touch_height);

        // Any touch that handleTouch rejects, including one outside the drag band or outside a
        // session, ends the session through ResizeCompleteEvent. Every touch is consumed.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                boolean result = handleTouch(event);
                if (!result) {
                    GlobalEventBus.getBus().post(new ResizeCompleteEvent());
                    result = true;
                }

                return result;
            }
        });

        resizeFrame = findViewById(R.id.resizeFrame);
        setVisibility(INVISIBLE);
        resetButton = findViewById(R.id.btnReset);
        // Reset followed by completion saves exactly 1, the base height.
        resetButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onResetClicked(ResizeKeyboard.this);
                GlobalEventBus.getBus().post(new ResizeCompleteEvent());
            }
        });
        savedMultiplier = loadMultiplier(resetButton.getContext());
    }

    private static void onResetClicked(ResizeKeyboard resizeKeyboard) {
        resizeKeyboard.resetMultiplier();
    }

    protected boolean isResizing() {
        return resizing && keyboardView != null;
    }

    /**
     * Returns false only when no session is active or an ACTION_DOWN misses the drag band. Every
     * other event is consumed.
     */
    public boolean handleTouch(MotionEvent event) {

        if (!isResizing())
            return false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.d("ResizeKbdView", "ACTION_DOWN " + event.getY() + " mViewFrame getY " + getY());
                // A drag must begin within touchHeight pixels of the frame view's top y.
                if (Math.abs(event.getY() - resizeFrame.getY()) > touchHeight)
                    return false;

                // Keeps the first recorded start point until ACTION_UP clears it.
                if (touchStartY == 0)
                    touchStartY = event.getY();

                break;
            case MotionEvent.ACTION_MOVE:
                deltaY = (event.getY() - touchStartY);
                drawFrame();
                break;
            // Each finger lift saves, then clears the drag state and reloads the saved multiplier.
            // The session stays active, so the next drag measures from the new height.
            case MotionEvent.ACTION_UP:
                deltaY = (event.getY() - touchStartY);
                drawFrame();
                endResize();
                touchStartY = 0;
                deltaY = 0;
                resizeMultiplier = loadMultiplier(getContext());
                break;
        }

        return true;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d("ResizeKbdView", "onAttachedToWindow ");
        GlobalEventBus.getBus().register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.d("ResizeKbdView", "onDetachedFromWindow ");
        try {
            GlobalEventBus.getBus().unregister(this);
        } catch (Exception e) {
        }
    }

    @Produce
    public void onResizeComplete(ResizeCompleteEvent keyboardResized) {
        Log.d("ResizeKbdView", "onResizeComplete ");
        stopResize();
    }

    @Produce
    public void onResizeStart(ResizeStartEvent resizeStartEvent) {
        Log.d("ResizeKbdView", "onResizeStart ");
        // A repeated start event during an active session is ignored, so drag state is not reset
        // mid-session.
        if (!isResizing())
            startResize();
    }
}
