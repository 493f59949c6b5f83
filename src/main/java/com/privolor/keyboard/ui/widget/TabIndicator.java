/*
 * Draws one filled bar under the selected tab. setSelectedPosition stores the tab index and the
 * width of one tab and requests a redraw; onDraw then places a bar padding pixels tall at offsetX
 * + index * width, ending at stripHeight or at the canvas bottom. Color, thickness and strip
 * height are read from resources in init.
 */
package com.privolor.keyboard.ui.widget;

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

/**
 * Draws sliding indicator
 */
public class TabIndicator extends View {
    // width of the indicator
    int tabWidth = 0;
    // controls bar thickness
    int padding = 0;

    /**
     * When positive, marks the bar's bottom edge; otherwise the canvas height is used.
     */
    int stripHeight = 0;

    // current position;
    private int selectedPosition;
    int color = Color.WHITE;
    private Rect bounds;
    private Rect unitRect;
    private Bitmap fillBitmap;
    Paint paint;
    /**
     * Added to the left edge of the bar in onDraw.
     */
    int offsetX = 0;


    public TabIndicator(Context context) {
        super(context);
        init(context);
    }

    public TabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TabIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    protected void init(Context context) {
        paint = new Paint();
        color = context.getResources().getColor(R.color.white);
        paint.setColor(color);
        padding = context.getResources().getDimensionPixelSize(R.dimen.padding_xsmall);
        fillBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
        fillBitmap.eraseColor(color);

        bounds = new Rect();
        unitRect = new Rect(0, 0, 1, 1);
        stripHeight = context.getResources().getDimensionPixelSize(R.dimen.suggestions_strip_height);
    }

    /**
     * length is the width of one tab in pixels, so tab n spans from n * length to (n + 1) * length
     * before offsetX.
     */
    public void setSelectedPosition(int selectedPosition, int length) {
        Log.d("TabIndicator", "setSelectedPosition " + offsetX + " length " + this.tabWidth);
        this.selectedPosition = selectedPosition;
        this.tabWidth = length;
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn while the canvas has no size, the tab width is 0 or the thickness is 0.
        if (canvas.getWidth() == 0 || canvas.getHeight() == 0) {
            Log.d("TabIndicator", "onDraw no size ");
        } else if (tabWidth == 0) {
            Log.d("TabIndicator", "onDraw() length = 0, returning");
        } else if (padding == 0) {
            Log.d("TabIndicator", "onDraw() height = 0, returning");
        }else {
            int bot;
            if (stripHeight > 0) {
                bot = stripHeight;
            } else {
                bot = canvas.getHeight();
            }
            // With stripHeight 120, padding 6, offsetX 0, position 2 and tab width 100 the bar is
            // left 200, top 114, right 300, bottom 120.
            int top = bot - padding;
            int left = offsetX + (selectedPosition * tabWidth);
            int rig = left + tabWidth;
            paint.setColor(color);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(left, top, rig, bot, paint);
            Log.d("TabIndicator", "onDraw left " + left + " top " + top + " rig " + rig + " bot " + bot + " color " + String.format("#%06X", (0xffffff & color)));
        }
    }
}
