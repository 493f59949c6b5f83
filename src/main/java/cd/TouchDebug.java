/*
 * Writes one debug log line per motion event: the action name, the acting pointer's id, and the
 * first pointer's coordinates.
 */
package cd;

import android.util.Log;
import android.view.MotionEvent;

/**
 * Logs motion events when keyboard debugging is on.
 */
public final class TouchDebug {
    private TouchDebug() {
    }

    public static void logMotionEvent(final MotionEvent event) {
        Log.d("TouchDebug", MotionEvent.actionToString(event.getActionMasked()) + " id="
                + event.getPointerId(event.getActionIndex()) + " x=" + event.getX() + " y=" + event.getY());
    }
}
