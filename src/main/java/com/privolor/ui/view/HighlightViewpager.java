/*
 * Pager that fades each page toward white the farther it sits from the pager's center, so the
 * centered page stays clear. On every computeScroll it compares each child's horizontal center
 * with the pager's center in window coordinates. It then gives the child's whiteOverlay view a
 * white background whose alpha grows with that distance, capped by maxAlphaFactor.
 */
package com.privolor.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.privolor.keyboard.R;

public class HighlightViewpager extends ViewPager {

    /**
     * Fraction of 255 used as the overlay alpha when a page is half the pager width or more from
     * the center; 0.5 gives at most 127.
     */
    private float maxAlphaFactor = 0.5f;

    public HighlightViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static float clamp(float value, float lowLimit, float highLimit) {
        return Math.max(lowLimit, Math.min(highLimit, value));
    }

    private void highlightChild(View child, int pos) {
        View highlightView = child.findViewById(R.id.whiteOverlay);
        int[] childPos = new int[2];
        int[] windowPos = new int[2];
        child.getLocationInWindow(childPos);
        getLocationInWindow(windowPos);
        // Distance in pixels between the child's center, measured from the pager's left edge, and
        // the pager's own center.
        int distance = Math.abs((childPos[0] - windowPos[0] + (child.getWidth() / 2)) - (getWidth() / 2));
        // Distance is divided by half the pager width and clamped to 0..1. With width 1000 and a
        // child center 250 px off, 250/500 = 0.5, so alpha is (int)(0.5 * 255 * 0.5) = 63.
        int alpha = (int) (maxAlphaFactor * 255f * clamp(distance / ((float) getWidth() * 0.5f), 0F, 1F));
        Log.d("HighlightViewPager", "setChildHighlight alpha "+alpha
                +" pos "+pos
                +" distance" + distance
                +" childPos[0] "+childPos[0]
                +" "+windowPos[0]
        );
        highlightView.setBackgroundColor(Color.argb(alpha, 255, 255, 255));

        highlightView.invalidate();
    }

    private void highlightChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            highlightChild(child, i);
        }
    }

    /**
     * computeScroll runs on scroll animation frames, so the overlays are recomputed as pages move.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        Log.d("HighlightViewPager", "computeScroll ");
        highlightChildren();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed,left,top,right,bottom);
    }

    @Override
    public void updateViewLayout(View child, ViewGroup.LayoutParams params) {
        super.updateViewLayout(child, params);
        Log.d("HighlightViewPager", "updateViewLayout ");

    }

}
