/*
 * Draws its bitmap scaled to the canvas height and centred horizontally, so the left and right
 * edges overflow the view and are cut off. A bitmap is drawn only when its width-to-height ratio
 * exceeds the canvas ratio; otherwise, or when the bitmap is null or the canvas has zero width or
 * height, onDraw adds nothing to the base View drawing.
 */
package com.privolor.keyboard.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class CropBitmap extends View {

    Bitmap bitmap;
    Rect srcRect;
    Rect dstRect;

    public CropBitmap(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CropBitmap(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (bitmap != null && canvas.getWidth() > 0 && canvas.getHeight() > 0) {

            float bitmapRatio = (float) bitmap.getWidth() / bitmap.getHeight();
            Log.d("CropImageView", "bitmap ratio " + bitmapRatio);
            float viewRatio = (float) canvas.getWidth() / canvas.getHeight();
            Log.d("CropImageView", "view ratio " + viewRatio);

            boolean shouldCrop = bitmapRatio > viewRatio;

            if (shouldCrop) {
                // Scale the bitmap to the view height and center it, cropping the sides
                int dstHeight  = canvas.getHeight();

                float ratio = (float) dstHeight / bitmap.getHeight();

                int dstWidth  = (int) (ratio * bitmap.getWidth());

                int diff = dstWidth - canvas.getWidth();

                if(srcRect == null)
                    srcRect = new Rect();
                srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());

                // Both rect objects are reused, but their bounds are recomputed on every draw.
                if(dstRect == null)
                    dstRect = new Rect();
                // The overflow is split evenly between both sides. Example: a 2000x1000 bitmap on
                // a 1000x1000 canvas gives ratio 1.0, dstWidth 2000 and diff 1000, so dstRect is
                // (-500, 0, 1500, 1000) and the middle half of the image shows.
                dstRect.set(-diff/2, 0, dstWidth - diff/2, dstHeight);

                Log.d("CropImageView", "dst ratio " + (float)dstRect.width()/dstRect.height());
                canvas.drawBitmap(bitmap,srcRect, dstRect,null);
            }
        }

    }
}
