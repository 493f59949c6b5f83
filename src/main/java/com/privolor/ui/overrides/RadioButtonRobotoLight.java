/*
 * Radio button that sets Roboto Light from assets when constructed, or the static typeface instead
 * once some code has assigned it.
 */
package com.privolor.ui.overrides;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class RadioButtonRobotoLight extends RadioButton {

    public static Typeface typeface;

    public RadioButtonRobotoLight(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(context);
    }

    public RadioButtonRobotoLight(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTypeface(context);
    }

    private void applyTypeface(Context context) {
        if (typeface == null) {
            try {
                // Each instance reads the asset while typeface is null, since this class never
                // stores the result. A RuntimeException leaves the default font in place.
                setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf"));
            } catch (RuntimeException e) {
            }
        } else {
            setTypeface(typeface);
        }
    }
}
