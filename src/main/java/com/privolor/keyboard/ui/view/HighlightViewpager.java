/*
 * A ViewPager that fades its pages by their distance from its centre. On every computeScroll it
 * walks all current children and gives each one's whiteOverlay view a white tint. The tint's alpha
 * grows as the child's centre moves away from the pager's centre, so the centred page stays clear.
 * Every child must contain a view with id whiteOverlay.
 */
package com.privolor.keyboard.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.privolor.keyboard.R;

public class HighlightViewpager extends ViewPager {
    public HighlightViewpager(Context context) {
        super(context);
    }

    public HighlightViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

    }

    @Override
    public void updateViewLayout(View view, ViewGroup.LayoutParams params) {
        super.updateViewLayout(view, params);

        Log.d("HighlightViewPager","updateViewLayout ");


    }

    @Override
    public void computeScroll() {
        super.computeScroll();

        Log.d("HighlightViewPager","computeScroll ");

        updateChildHighlights();
    }

    private void updateChildHighlights() {
        for(int i=0;i<getChildCount();i++) {
            View child = getChildAt(i);

            highlightChild(child,i);
        }
    }

    private void highlightChild(View child, int pos) {

        View whiteOverlayView = child.findViewById(R.id.whiteOverlay);

        int[] childPos = new int[2];
        child.getLocationInWindow(childPos);

        int[] windowPos = new int[2];
        getLocationInWindow(windowPos);

        // Horizontal gap between the child's centre and the pager's centre. Both positions are
        // taken in window coordinates, so the current scroll is included.
        int distance = Math.abs(childPos[0] - windowPos[0] + child.getWidth()/2 - getWidth()/2);

        // Alpha is 80 percent of 255, scaled by distance over half the width and capped at 1. With
        // a width of 1000, a distance of 250 gives 0.5 and alpha 102, and any distance of 500 or
        // more gives 204.
        int alpha = (int) (0.8f*255f*clamp(distance/((float)getWidth()*0.5f),0.0f,1.0f));

        Log.d("HighlightViewPager","setChildHighlight alpha " + alpha + " pos " + pos + " distance" + distance +  " childPos[0] " + childPos[0] + " " + windowPos[0]);

        whiteOverlayView.setBackgroundColor(Color.argb(alpha, 255,255,255));
        whiteOverlayView.invalidate();
    }

    public static float clamp(float val, float min, float max) {
        return Math.max(min, Math.min(max, val));
    }

}
