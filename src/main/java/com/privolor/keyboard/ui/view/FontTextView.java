/*
 * A TextView that sets its typeface once, during construction. It uses the shared defaultTypeface
 * when set, otherwise the asset at getFontPath, which subclasses override to pick another font.
 */
package com.privolor.keyboard.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class FontTextView extends TextView {

    // When set, used instead of the font loaded from getFontPath()
    public static Typeface defaultTypeface = null;

    public FontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont(context);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
    }

    public FontTextView(Context context) {
        super(context);
        applyFont(context);
    }


    /**
     * Runs only in the constructors, so setting defaultTypeface later does not change views
     * already built.
     */
    private void applyFont(Context context) {

        if(defaultTypeface == null) {
            try {
                Typeface myTypeface = Typeface.createFromAsset(context.getAssets(), getFontPath());
                setTypeface(myTypeface);
            } catch (RuntimeException e) {
                // ignore if missing font resource
            }

        } else {
            setTypeface(defaultTypeface);
        }
    }

    /**
     * Called from the superclass constructor, so an override runs before the subclass's own fields
     * are initialised and should return a constant, as here.
     */
    protected String getFontPath() {
        return "fonts/Roboto-Bold.ttf";
    }
}
