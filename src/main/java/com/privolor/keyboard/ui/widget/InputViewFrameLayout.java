/*
 * Hosts the keyboard input view and fixes its height to the suggestions strip plus the keyboard
 * height, logging how long measuring takes. While attached it is registered on the global event
 * bus. When a LoadResultEvent names this exact class, it reports its size to the event's listener
 * once layout has run.
 */
package com.privolor.keyboard.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import app.events.Produce;
import app.util.GlobalEventBus;

import layout.LoadResultEvent;
import viewutil.ViewUtils;

import com.privolor.keyboard.R;
import com.privolor.keyboard.inputmethod.latin.utils.ResourceUtils;

public class InputViewFrameLayout extends FrameLayout {

    public InputViewFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InputViewFrameLayout(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Mirrors the register in onAttachedToWindow, so bus events stop reaching the view after
        // it leaves the window.
        GlobalEventBus.unregister(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        GlobalEventBus.register(this);
    }

    /**
     * onFinishInflate runs once per inflation; subscription follows window attachment instead.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Log.d("InputViewFrameLayout", "onLayout w " + (right - left) + " h " + (bottom - top));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Log.d("InputViewFrameLayout", "onMeasure start ");
        long startMs = System.currentTimeMillis();
        final Resources res = getResources();
        int keyboardHeight = ResourceUtils.getKeyboardHeight(getContext());
        int suggestionsHeight = res.getDimensionPixelSize(R.dimen.suggestions_strip_height);
        int h = View.MeasureSpec.makeMeasureSpec(suggestionsHeight + keyboardHeight, View.MeasureSpec.EXACTLY);
        Log.d("InputViewFrameLayout", "onMeasure 1 " + (System.currentTimeMillis() - startMs) + "ms");
        startMs = System.currentTimeMillis();
        super.onMeasure(widthMeasureSpec, h);
        Log.d("InputViewFrameLayout", "onMeasure 2 " + (System.currentTimeMillis() - startMs) + "ms");
    }

    @Produce
    @SuppressWarnings("unused")
    public void onSizeEvent(final LoadResultEvent event) {
        // Compares classes for equality, so an event naming a subclass or superclass is ignored.
        if (event.viewClass.equals(getClass())) {
            // Defers the callback until after layout, so getWidth and getHeight report the
            // laid-out size rather than values from before layout.
            ViewUtils.runAfterLayout(this, new Runnable() {
                @Override
                public void run() {
                    event.listener.onSizeChanged(getWidth(), getHeight());
                }
            });
        }
    }
}
