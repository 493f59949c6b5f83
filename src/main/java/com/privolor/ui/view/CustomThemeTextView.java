/*
 * A text view that paints a themed key background under its text. After setTheme stores a theme
 * and invalidates, onDraw hands KeyBackgroundRenderer the theme, the view's size and the current
 * state of its background drawable, then draws the text on top.
 */
package com.privolor.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.theme.ThemeApp;

import theme.KeyBackgroundRenderer;

public class CustomThemeTextView extends AppCompatTextView  {

    ThemeApp theme;
    KeyBackgroundRenderer.Builder renderBuilder = new KeyBackgroundRenderer.Builder();


    public CustomThemeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    public CustomThemeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        // A transparent background drawable gives onDraw a drawable whose state follows the view's
        // pressed and focused states.
        setBackground(new ColorDrawable(Color.parseColor("#00000000")));
    }

    public void setTheme(ThemeApp theme) {
        this.theme = theme;
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {

        // Skipped until a theme is set and the view has a nonzero size; the text is always drawn
        // afterwards by the superclass.
        if (theme != null && getWidth() > 0 && getHeight() > 0) {
            KeyBackgroundRenderer.draw(renderBuilder.reset()
                    .setTheme(theme)
                    .setStates(getBackground().getState())
                    .setRight(getWidth())
                    .setBottom(getHeight())
                    .setCanvas(canvas)
                    .setAlpha(255));
        }
        super.onDraw(canvas);

    }
}
