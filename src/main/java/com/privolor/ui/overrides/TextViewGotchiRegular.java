/*
 * Text view that uses the GochiHand Regular font, or the static typeface once it is assigned.
 * applyTypefaceTo is public so other TextViews can get the same font: while typeface is null,
 * applyTypefaceTo(ctx, label) loads the asset into label.
 */
package com.privolor.ui.overrides;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewGotchiRegular extends TextView {

    public static Typeface typeface;

    public TextViewGotchiRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(context);
    }

    public TextViewGotchiRegular(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTypeface(context);
    }

    private void applyTypeface(Context context) {
        applyTypefaceTo(context, this);
    }

    public static void applyTypefaceTo(Context context, TextView tv) {
        if (typeface == null) {
            try {
                // The loaded font is not cached, so every call reads the asset again, and a failed
                // load is ignored.
                tv.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/GochiHand-Regular.ttf"));
            } catch (RuntimeException e) {
            }
        } else {
            tv.setTypeface(typeface);
        }
    }
}
