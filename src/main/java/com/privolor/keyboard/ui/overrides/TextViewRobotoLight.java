/*
 * TextView that sets the light Roboto typeface from the app's assets on itself in every
 * constructor.
 */
package com.privolor.keyboard.ui.overrides;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewRobotoLight extends TextView {
    /**
     * Shared by all instances but never assigned here; once other code sets it, new views use it
     * without reading the asset.
     */
    public static Typeface typeface = null;

    public TextViewRobotoLight(Context context) {
        super(context);
        applyTypeface(context);
    }

    public TextViewRobotoLight(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(context);
    }

    public TextViewRobotoLight(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTypeface(context);
    }

    /**
     * A RuntimeException from createFromAsset is swallowed, so a missing font leaves the default
     * typeface.
     */
    private void applyTypeface(Context context) {
        if(typeface==null) {
            try {
                setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf"));
            } catch (RuntimeException e) {

            }
        } else {
            setTypeface(typeface);
        }
    }

}
