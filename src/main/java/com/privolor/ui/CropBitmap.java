/*
 * Draws its bitmap scaled to fill the view's height and centered horizontally, cropping the sides.
 * It draws only when the bitmap's aspect ratio is wider than the view's. Otherwise nothing is
 * drawn.
 */
package com.privolor.ui;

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


        if (bitmap == null) return;
        int vw = canvas.getWidth();
        int vh = canvas.getHeight();

        // Skips drawing until the canvas has a real size.
        if (vw <= 0 || vh <= 0 ) return;

        // Example: a 1000x500 bitmap gives ratio 2.0, and a 300x300 view gives 1.0, so the wide
        // branch is taken.
        float bitmapRatio = (float)bitmap.getWidth() / bitmap.getHeight();
        Log.d("CropImageView", "bitmap ratio " + bitmapRatio);
        float viewRatio = (float) vw / vh;
        Log.d("CropImageView", "view ratio " + viewRatio);



            if (bitmapRatio > viewRatio ) {

                float scale = (float) vh / bitmap.getHeight();

                int dstH = vh;
                int dstW = (int) (scale * bitmap.getWidth());

                // Continuing the example: scale is 300/500 = 0.6, so dstW is 600 and decentMax is
                // (600-300)/2 = 150. The destination then spans -150 to 450, and the middle 300
                // pixels show.
                int decentMax = (dstW - vw)/2;

                // Both rects are allocated on the first draw and updated on every draw to follow
                // bitmap or size changes.
                if (srcRect == null)
                    srcRect = new Rect();
                srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());

                if (dstRect == null)
                    dstRect = new Rect();
                dstRect.set(-decentMax, 0, dstW - decentMax, dstH);

                float dstRatio = (float) dstRect.width() /dstRect.height();
                Log.d("CropImageView", "dst ratio "+ dstRatio);
                canvas.drawBitmap(bitmap, srcRect, dstRect, null);
            }

    }
}
