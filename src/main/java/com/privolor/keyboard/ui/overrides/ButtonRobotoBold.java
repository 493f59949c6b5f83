/*
 * Button that sets a bold Roboto typeface on itself in every constructor.
 */
package com.privolor.keyboard.ui.overrides;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonRobotoBold extends Button {
    /**
     * Shared by all instances; nothing in this class assigns it, so if no other code sets it each
     * button reads the asset itself.
     */
    public static Typeface typeface = null;

    public ButtonRobotoBold(Context context) {
        super(context);
        applyTypeface(context);
    }

    public ButtonRobotoBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(context);
    }

    public ButtonRobotoBold(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTypeface(context);
    }

    /**
     * A RuntimeException from loading, such as a missing asset, is ignored and the default
     * typeface stays.
     */
    private void applyTypeface(Context context) {
        if(typeface==null) {
            try {
                setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf"));
            } catch (RuntimeException e) {

            }
        } else {
            setTypeface(typeface);
        }
    }
}
