/*
 * A ViewPager that reports long horizontal swipes to an optional listener. onTouchEvent records x
 * on finger down and, on finger up, calls onSwipeOutAtEnd when the finger moved more than 50
 * pixels in either direction; every event is then passed to ViewPager as usual.
 */
package com.privolor.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager  extends ViewPager {
    SwipeOutListener swipeListener;
    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeOutListener(SwipeOutListener swipeListener) {
        this.swipeListener = swipeListener;
    }
    /**
     * x of the last ACTION_DOWN, compared with the x of the following ACTION_UP.
     */
    float downX;

    public interface SwipeOutListener {
        void onSwipeOutAtEnd();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        float newX;
        float leftMove;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:

                break;
            case MotionEvent.ACTION_UP:
                newX = event.getX();
                leftMove = Math.abs(downX - newX);
                // Example: down at x 300 and up at x 240 gives a move of 60, above 50, so the
                // listener fires whichever page is showing.
                if (leftMove > 50) {
                    if (swipeListener != null) {
                        swipeListener.onSwipeOutAtEnd();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:

                break;
        }
        return super.onTouchEvent(event);
    }
}
