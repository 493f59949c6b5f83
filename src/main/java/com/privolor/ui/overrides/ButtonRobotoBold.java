/*
 * Button that sets Roboto Bold from assets when constructed, unless the static typeface has been
 * set; in that case the static typeface is used for every instance.
 */
package com.privolor.ui.overrides;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonRobotoBold extends Button {

    public static Typeface typeface;

    public ButtonRobotoBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(context);
    }

    public ButtonRobotoBold(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTypeface(context);
    }

    private void applyTypeface(Context context) {
        // This class never assigns typeface, so unless other code does, each button reads the
        // asset anew. A failed load is ignored, and the button keeps its default font.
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
