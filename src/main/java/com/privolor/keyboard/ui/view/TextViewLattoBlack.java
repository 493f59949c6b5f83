/*
 * A FontTextView that loads fonts/Latto-Black.ttf from assets instead of Roboto Bold. A set
 * defaultTypeface still wins, and a missing asset leaves the platform font.
 */
package com.privolor.keyboard.ui.view;

import android.content.Context;
import android.util.AttributeSet;

public class TextViewLattoBlack extends FontTextView {

    public TextViewLattoBlack(Context context) {
        super(context);
    }

    public TextViewLattoBlack(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewLattoBlack(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected String getFontPath() {
        return "fonts/Latto-Black.ttf";
    }
}
