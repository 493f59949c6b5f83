/*
 * Auto-resizing text view that uses the GochiHand Regular font. The font is chosen the same way as
 * in the non-resizing variant, but this class keeps its own static typeface field.
 */
package com.privolor.ui.overrides;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.privolor.ui.view.AutoResizeTextView;

public class TextViewGotchiRegularAutoResize  extends AutoResizeTextView {

    public static Typeface typeface;

    public TextViewGotchiRegularAutoResize(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(context);
    }

    public TextViewGotchiRegularAutoResize(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTypeface(context);
    }

    private void applyTypeface(Context context) {
        applyTypefaceTo(context, this);
    }

    /**
     * Works on any TextView. A set static typeface wins; otherwise the asset is loaded on each
     * call, and a RuntimeException leaves the view's font unchanged.
     */
    public static void applyTypefaceTo(Context context, TextView tv) {
        if (typeface == null) {
            try {
                tv.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/GochiHand-Regular.ttf"));
            } catch (RuntimeException e) {
            }
        } else {
            tv.setTypeface(typeface);
        }
    }
}
