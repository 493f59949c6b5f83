/*
 * A subclass of InputView whose constructor registers it on the event bus the same way, but which
 * can also be taken off and put back on the bus by its owner with explicit calls that swallow any
 * exception. Each handler is redeclared with @Produce and delegates to the parent, and onMeasure
 * only adds a log line. Because the size handler compares exact classes, the preview answers only
 * size requests aimed at InputViewPreview.
 */
package com.privolor.keyboard.inputmethod.latin;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import app.events.Produce;
import app.settings.FallbackTheme;
import app.util.GlobalEventBus;
import layout.LoadResultEvent;
import events.KeyboardEvent;

import com.privolor.keyboard.ui.view.ResizeKeyboard;
import com.privolor.navigation.events.ReinitEvent;

public class InputViewPreview extends InputView {

    public InputViewPreview(final Context context, final AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * This does not touch the parent's private registration flag, so a later attach does not
     * register the view again unless a detach has cleared the flag.
     */
    public void unregisterEvents() {
        try {
            GlobalEventBus.getBus().unregister(this);
        } catch (Exception ignored) {

        }
    }

    public void registerEvents() {
        try {
            GlobalEventBus.getBus().register(this);
        } catch (Exception ignored) {

        }
    }

    @Override
    @Produce
    public void onKeyboardEvent(KeyboardEvent event) {
        super.onKeyboardEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec_) {
        Log.d("InputViewPreview", "onMeasure start ");
        super.onMeasure(widthMeasureSpec, heightMeasureSpec_);
    }

    @Override
    @Produce
    public void onSizeEvent(final LoadResultEvent event) {
        super.onSizeEvent(event);
    }

    @Override
    @Produce
    public void onThemeChanging(FallbackTheme fallback) {
        super.onThemeChanging(fallback);
    }

    @Override
    @Produce
    public void reinit(final ReinitEvent event) {
        super.reinit(event);
    }

    @Override
    @Produce
    public void resize(final ResizeKeyboard.ResizeSavedEvent event) {
        super.resize(event);
    }


}
