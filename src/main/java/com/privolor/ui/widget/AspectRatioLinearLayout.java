/*
 * A LinearLayout whose width is always forced from its measured height times a settable ratio. The
 * ratio defaults to 1, which makes the view square.
 */
package com.privolor.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AspectRatioLinearLayout extends LinearLayout {

    /**
     * Width divided by height, read at each measure; setting it here does not trigger a new
     * layout.
     */
    float aspectRatio = 1f;

    public AspectRatioLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectRatioLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The incoming width spec is ignored: for example, height 500 and ratio 0.8 give an exact
        // width of 400.
        super.onMeasure(MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(heightMeasureSpec) * aspectRatio),
                        MeasureSpec.EXACTLY),
                heightMeasureSpec);
    }
}
