/*
 * Sizes a LinearLayout so its width follows its height: the width becomes the offered height times
 * aspectRatio, forced exact, and the height spec passes through unchanged.
 */
package com.privolor.keyboard.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AspectRatioLinearLayout extends LinearLayout {

    /**
     * Default of 1 makes the layout square.
     */
    float aspectRatio = 1;

    public AspectRatioLinearLayout(Context context) {
        super(context);
    }

    public AspectRatioLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectRatioLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The incoming width spec is ignored; a height of 200 with ratio 1.5 gives an exact width
        // of 300.
        int childWidthSize = (int) (MeasureSpec.getSize(heightMeasureSpec)
                * aspectRatio);
        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize,
                MeasureSpec.EXACTLY);

        super.onMeasure(childWidthMeasureSpec, heightMeasureSpec);
    }
}
