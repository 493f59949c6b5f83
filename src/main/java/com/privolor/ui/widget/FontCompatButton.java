/*
 * A button that replaces its typeface with the app default from FontManager as soon as it is
 * constructed. Only the two XML-inflation constructors exist, and both apply the font.
 */
package com.privolor.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import app.common.FontManager;

/**
 * A {@link AppCompatButton} that applies font from {@link FontManager}
 */

public class FontCompatButton extends AppCompatButton {

    public FontCompatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface();
    }

    public FontCompatButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTypeface();
    }

    private void applyTypeface() {
        // In the layout editor the font manager is not consulted, and the default typeface stays.
        if (this.isInEditMode()) {
            return;
        }

        setTypeface(FontManager.getDefaultTypeface());
    }

}
