/*
 * A LinearLayout that paints a themed key background under its children. setTheme stores the theme
 * and invalidates; onDraw then, once the view has a size and the theme has custom layers, passes
 * the theme, the view's bounds and a pressed flag to KeyBackgroundRenderer through one reused
 * builder. Without custom layers it fills the canvas with transparent colour.
 */
package com.privolor.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import app.theme.ThemeApp;

import theme.KeyBackgroundRenderer;

public class CustomThemeMoreKeysContainer extends LinearLayout  {

    ThemeApp theme;
    /**
     * Passed as the drawable state set; it is only ever this empty array, so the renderer gets no
     * states besides the pressed flag.
     */
    private int[] offsets = new int[0];
    KeyBackgroundRenderer.Builder renderBuilder = new KeyBackgroundRenderer.Builder();

    public CustomThemeMoreKeysContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    public CustomThemeMoreKeysContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        setBackground(new ColorDrawable(Color.parseColor("#00000000")));
        // ViewGroups skip onDraw by default; clearing this flag makes onDraw run so the themed
        // background is painted.
        setWillNotDraw(false);
    }

    public void setTheme(ThemeApp theme) {
        this.theme = theme;
        invalidate();
    }



    @Override
    protected void onDraw(Canvas canvas) {
        if (theme != null && getWidth() > 0 && getHeight() > 0) {
            if (theme.hasCustomLayers()) {
                // The builder is reset before each draw so no settings carry over from the
                // previous frame.
                KeyBackgroundRenderer.draw(renderBuilder.reset()
                            .setTheme(theme)
                            .setStates(offsets)
                            .setRight(getWidth())
                            .setBottom(getHeight())
                            .setCanvas(canvas)
                            .setAlpha(255)
                            .setPressed(true));
            } else {
                canvas.drawColor(Color.parseColor("#00000000"));
            }
        }
        super.onDraw(canvas);
    }




}
