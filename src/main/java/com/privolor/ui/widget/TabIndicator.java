/*
 * A view that draws one filled bar as a tab selection marker. Its horizontal position is offset
 * plus slot times length, and its width is length. The bar is barHeight tall and sits on the
 * bottom edge, which is the suggestions strip height when that dimension is positive, or otherwise
 * the canvas bottom. Colour and sizes are loaded from resources at construction; offset, length
 * and slot are set from outside this class.
 */
package com.privolor.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.privolor.keyboard.R;

public class TabIndicator extends View {

    Paint paint;
    int color = Color.WHITE;

    /**
     * offset is the start in pixels, length is each slot's width, and slot is the tab index.
     * Changing them here does not redraw the view by itself.
     */
    int offset = 0;
    int length = 0;
    int barHeight = 0;
    private Bitmap swatch;
    private Rect sourceRect;
    private Rect bounds;

    int slot;
    int stripHeight = 0;

    public TabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public TabIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    protected void initialize(Context context) {
        paint = new Paint();
        // The resource colour replaces the white default, and the paint is set to it again before
        // every draw.
        color = context.getResources().getColor(R.color.white);
        paint.setColor(color);
        barHeight = context.getResources().getDimensionPixelSize(R.dimen.padding_xsmall);

        swatch = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
        swatch.eraseColor(color);
        bounds = new Rect();
        sourceRect = new Rect(0, 0, 1, 1);

        stripHeight = context.getResources().getDimensionPixelSize(R.dimen.suggestions_strip_height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn until the canvas has a size, a slot width and a bar height.
        if(canvas.getWidth() == 0 || canvas.getHeight() == 0) {
            Log.d("TabIndicator", "onDraw no size ");
            return;
        }

        if(length == 0) {
            Log.d("TabIndicator", "onDraw() length = 0, returning");
            return;
        }

        if(barHeight == 0) {
            Log.d("TabIndicator", "onDraw() height = 0, returning");
            return;
        }

        // Example: stripHeight 120 and barHeight 6 give top 114. With offset 10, slot 2 and length
        // 100, the bar spans from 210 to 310.
        int bot = stripHeight > 0 ? stripHeight : canvas.getHeight();
        int top = bot - barHeight;
        int lef = offset + slot * length;
        int rig = lef + length;

        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(lef, top, rig, bot, paint);

        Log.d("TabIndicator", "onDraw left " + lef + " top " + top + " rig " + rig + " bot " + bot + " color " +
                String.format("#%06X", (0xFFFFFF & color)) );
    }
}
