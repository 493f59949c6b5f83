/*
 * Text view that sets Roboto Bold from assets when constructed, or the static typeface if it has
 * been set.
 */
package com.privolor.ui.overrides;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewRobotoBold extends TextView {

    public static Typeface typeface;

    public TextViewRobotoBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(context);
    }

    public TextViewRobotoBold(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTypeface(context);
    }

    private void applyTypeface(Context context) {
        // The asset is read for each instance while typeface is null, as nothing here stores it. A
        // RuntimeException leaves the default font.
        if (typeface == null) {
            try {
                setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf"));
            } catch (RuntimeException e) {
            }
        } else {
            setTypeface(typeface);
        }
    }
}
