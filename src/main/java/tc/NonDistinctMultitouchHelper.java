package tc;

import android.content.Context;
import android.view.MotionEvent;

import com.privolor.keyboard.inputmethod.keyboard.GestureTracker;

/**
 * For screens that cannot tell pointers apart: every event is given to the first tracker, as one
 * pointer.
 */
public final class NonDistinctMultitouchHelper {
    private int translateY;

    public void setTranslateY(final int translateY) {
        this.translateY = translateY;
    }

    public void processMotionEvent(final Context context, final MotionEvent event,
                                   final GestureTracker.KeyEventHandler handler) {
        final GestureTracker tracker = GestureTracker.getTracker(0, handler);
        tracker.setTranslateY(translateY);
        tracker.processMotionEvent(context, event, handler);
    }
}
