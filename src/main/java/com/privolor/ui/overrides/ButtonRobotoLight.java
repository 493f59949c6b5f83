/*
 * AppCompat button that applies the shared static typeface if one is set, and otherwise
 * FontManager's default typeface, when it is constructed.
 */
package com.privolor.ui.overrides;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import app.common.FontManager;

public class ButtonRobotoLight extends AppCompatButton {

    public static Typeface typeface;

    public ButtonRobotoLight(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(context);
    }

    public ButtonRobotoLight(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTypeface(context);
    }

    private void applyTypeface(Context context) {
        if (typeface == null) {
            try {
                // A RuntimeException from FontManager is swallowed, leaving the button with its
                // theme typeface. This class reads the static field but never writes it.
                setTypeface(FontManager.getDefaultTypeface());
            } catch (RuntimeException e) {
            }
        } else {
            setTypeface(typeface);
        }
    }
}
