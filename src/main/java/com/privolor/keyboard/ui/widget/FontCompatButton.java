/*
 * AppCompatButton that applies the typeface from AssetLoader in each of its three constructors,
 * except in the layout editor's edit mode.
 */
package com.privolor.keyboard.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.privolor.keyboard.assets.AssetLoader;

public class FontCompatButton extends AppCompatButton {
    public FontCompatButton(Context context) {
        super(context);
        applyFont();
    }

    public FontCompatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public FontCompatButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont();
    }

    /**
     * The edit-mode check keeps the layout preview from calling AssetLoader, so the preview shows
     * the default typeface.
     */
    private void applyFont() {
        if (!isInEditMode()) {
            Typeface font = AssetLoader.getFont();
            this.setTypeface(font);
        }
    }
}
