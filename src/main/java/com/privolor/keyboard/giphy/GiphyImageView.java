/*
 * Image view whose height comes from the parent's spec and whose width follows the drawable's
 * aspect ratio, square when no drawable is set.
 */
package com.privolor.keyboard.giphy;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class GiphyImageView extends ImageView {
    public GiphyImageView(Context context) {
        super(context);
    }

    public GiphyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GiphyImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getDrawable() == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // With no drawable, the measured size becomes a square whose side is the height spec's
            // size.
            int size = View.MeasureSpec.getSize(heightMeasureSpec);
            setMeasuredDimension(size, size);
        } else {
            int size = View.MeasureSpec.getSize(heightMeasureSpec);
            int height = getDrawable().getIntrinsicHeight();
            int width = getDrawable().getIntrinsicWidth();
            // E.g. a 200x100 drawable measured at height 80 gives ratio 2.0 and width 160; the
            // width spec is ignored.
            float aspactRatio = (float) width / height;
            int newWidth = (int) (size * aspactRatio);
            setMeasuredDimension(newWidth, size);
        }
    }
}
