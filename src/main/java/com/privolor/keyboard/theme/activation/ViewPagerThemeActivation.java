/*
 * ViewPager whose swiping can be switched off with setSwipeDisabled.
 */
package com.privolor.keyboard.theme.activation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class ViewPagerThemeActivation extends ViewPager {
    private Boolean swipeDisabled = false;

    public ViewPagerThemeActivation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeDisabled(Boolean disabled) {
        swipeDisabled = disabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While disabled, returning false here keeps the pager from taking touch streams from its
        // children, and onTouchEvent below keeps it from scrolling; page changes made from code
        // still work.
        return swipeDisabled ? false : super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return swipeDisabled ? false : super.onTouchEvent(event);
    }
}
