/*
 * An image view that sizes itself from the available width. When both ratio attributes are set it
 * uses them; otherwise it follows the drawable's own proportions. Any exception during measuring
 * falls back to normal ImageView measurement.
 */
package com.privolor.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.privolor.keyboard.R;

public class ScaleImageView extends AppCompatImageView {
    /**
     * -1 means unset. Both must be zero or more for the fixed ratio to apply.
     */
    private int ratioX = -1;
    private int ratioY = -1;

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public ScaleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ScaledLayout);

        // Attribute index 1 is read as the horizontal part and index 0 as the vertical part,
        // following the styleable's attribute order.
        ratioX = a.getInt(1, -1);
        ratioY = a.getInt(0, -1);

        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            int scaledHeight = 0;
            Drawable d = getDrawable();

            if (ratioX >= 0 && ratioY >= 0) {
                final int width = MeasureSpec.getSize(widthMeasureSpec);
                // For example, width 300 with ratio 4:3 gives height 300 × 3 / 4 = 225.
                scaledHeight = (int) ((float) (width * ratioY) / (float) ratioX);
                setMeasuredDimension(width, scaledHeight);
            } else if (d == null) {
                setMeasuredDimension(0, 0);
            } else {
                final int width = MeasureSpec.getSize(widthMeasureSpec);
                // Keeps the drawable's shape: width 300 with a 200×100 drawable gives 150. A zero
                // intrinsic width throws, and super.onMeasure is then used.
                scaledHeight = width * d.getIntrinsicHeight() / d.getIntrinsicWidth();
                setMeasuredDimension(width, scaledHeight);
            }
        } catch (Exception x) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
