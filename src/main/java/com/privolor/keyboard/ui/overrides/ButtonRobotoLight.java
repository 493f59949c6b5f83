/*
 * AppCompatButton that sets the typeface from AssetLoader.getLightTypeface on itself in every
 * constructor.
 */
package com.privolor.keyboard.ui.overrides;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.privolor.keyboard.util.AssetLoader;

public class ButtonRobotoLight extends AppCompatButton {
    /**
     * Shared by all instances and never assigned here; when it is set, it is used instead of
     * AssetLoader.
     */
    public static Typeface typeface = null;

    public ButtonRobotoLight(Context context) {
        super(context);
        applyTypeface(context);
    }

    public ButtonRobotoLight(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(context);
    }

    public ButtonRobotoLight(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTypeface(context);
    }

    /**
     * A RuntimeException from AssetLoader is ignored, leaving the button's default typeface.
     */
    private void applyTypeface(Context context) {
        if(typeface==null) {
            try {
                setTypeface(AssetLoader.getLightTypeface());
            } catch (RuntimeException e) {

            }
        } else {
            setTypeface(typeface);
        }
    }
}
