/*
 * A touch listener that feeds every touch event into a GestureDetector and turns flings into four
 * swipe callbacks. Subclasses override these callbacks, and the base versions do nothing. The
 * detector is built once in the constructor, with an inner listener that calls back into the
 * enclosing instance.
 */
package app.common;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeListener implements View.OnTouchListener {
    private final GestureDetector gestureDetector;

    private final class GestureEventListener extends GestureDetector.SimpleOnGestureListener {
        private GestureEventListener() {
        }

        @Override
        public boolean onDown(MotionEvent motionEvent) {
            // Returning true makes onTouch consume the down event, so the view keeps delivering
            // the rest of the gesture and a fling can be detected.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
            boolean handled = false;
            try {
                float y = end.getY() - start.getY();
                float x = end.getX() - start.getX();
                // The axis with the larger displacement wins, and a swipe needs more than 100
                // pixels of travel and a velocity above 100 along that axis. For example, x =
                // -150, y = 40 and velocityX = -800 give a left swipe, while x = 150 with
                // velocityX = 50 gives nothing. Equal absolute x and y are tested as vertical.
                if (Math.abs(x) > Math.abs(y)) {
                    if ((Math.abs(x) > 100.0f) && Math.abs(velocityX) > 100.0f) {
                        if (x > 0.0f) {
                            SwipeListener.this.onSwipeRight();
                        } else {
                            SwipeListener.this.onSwipeLeft();
                        }
                        handled = true;
                    }
                } else if (Math.abs(y) > 100.0f && Math.abs(velocityY) > 100.0f) {
                    // Screen y grows downward, so a positive y difference is a swipe toward the
                    // bottom.
                    if (y > 0.0f) {
                        SwipeListener.this.onSwipeBottom();
                    } else {
                        SwipeListener.this.onSwipeTop();
                    }
                    handled = true;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            // False when no threshold was met, so the fling is reported as not consumed.
            return handled;
        }
    }

    public SwipeListener(Context context) {
        this.gestureDetector = new GestureDetector(context, new GestureEventListener());
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return this.gestureDetector.onTouchEvent(motionEvent);
    }

    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }

    public void onSwipeTop() {
    }

    public void onSwipeBottom() {
    }
}
