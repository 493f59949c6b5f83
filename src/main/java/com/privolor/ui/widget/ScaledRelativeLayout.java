/*
 * A RelativeLayout that can force its height to a ratio of its width. The ratio comes from the
 * same ScaledLayout attributes as ScaleImageView. Without both parts set above zero, it measures
 * like a normal RelativeLayout.
 */
package com.privolor.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.privolor.keyboard.R;

public class ScaledRelativeLayout extends RelativeLayout {
    private int ratioX = -1;
    private int ratioY = -1;

    public ScaledRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public ScaledRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ScaledLayout);

        // Index 1 is the horizontal part and index 0 the vertical part; -1 marks an absent
        // attribute.
        ratioX = a.getInt(1, -1);
        ratioY = a.getInt(0, -1);

        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        try {
            // Both parts must be strictly positive, which also rules out division by zero.
            if(ratioX > 0 && ratioY > 0) {
                int scaledHeight = 0;
                final int width = MeasureSpec.getSize(widthMeasureSpec);
                scaledHeight = (int) ((float) (width * ratioY) / (float) ratioX);
                // The height spec becomes EXACTLY, so children are laid out against the computed
                // height. For example, width 400 with 16:9 gives 225.
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(scaledHeight, MeasureSpec.EXACTLY);
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }
        } catch (Exception x) {

        }

        // Reached when no ratio is set, or when computing it threw.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
