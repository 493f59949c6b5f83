/*
 * ImageView that takes the full offered width and derives its height from the drawable's intrinsic
 * aspect ratio.
 */
package com.privolor.keyboard.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ScaleImageView extends ImageView {
    public ScaleImageView(Context context) {
        super(context);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try{
            Drawable d = getDrawable();

            // With no drawable the view measures 0 by 0 and takes no space.
            if(d==null){
                setMeasuredDimension(0, 0);
            }else{
                int width = MeasureSpec.getSize(widthMeasureSpec);
                // A width of 1000 with a 400 by 300 drawable gives 1000 * 300 / 400 = 750; an
                // intrinsic width of 0 throws in the integer division and the catch falls back to
                // normal ImageView measuring.
                int height = width * d.getIntrinsicHeight() / d.getIntrinsicWidth();
                setMeasuredDimension(width, height);
            }
        } catch (Exception e) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
