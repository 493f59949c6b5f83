package settings;

import android.view.MotionEvent;

import com.privolor.keyboard.inputmethod.keyboard.GestureTracker;
import com.privolor.keyboard.inputmethod.keyboard.KeyboardImpl;
import com.privolor.keyboard.inputmethod.keyboard.ViewReference;

/**
 * Keeps the holder of the keyboard view for the accessibility path: with touch exploration on,
 * touches and hover events of the view come here. A settings change makes the view read its
 * settings again.
 */
public final class KeyboardSettings {
    private static final KeyboardSettings INSTANCE = new KeyboardSettings();

    private ViewReference viewHolder = new ViewReference();

    public static KeyboardSettings getInstance() {
        return INSTANCE;
    }

    public void setViewHolder(final ViewReference holder) {
        viewHolder = holder != null ? holder : new ViewReference();
    }

    public void setKeyboardView(final ViewReference holder) {
        setViewHolder(holder);
    }

    public void onSetKeyboard() {
    }

    /** A hover over a key is handled as a touch by the given tracker. */
    public boolean dispatchHoverEvent(final MotionEvent event, final GestureTracker tracker) {
        if (!viewHolder.hasView()) return false;
        final int action;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_HOVER_ENTER:
                action = MotionEvent.ACTION_DOWN;
                break;
            case MotionEvent.ACTION_HOVER_EXIT:
                action = MotionEvent.ACTION_UP;
                break;
            default:
                action = MotionEvent.ACTION_MOVE;
                break;
        }
        final MotionEvent touch = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), action,
                event.getX(), event.getY(), event.getMetaState());
        try {
            tracker.processMotionEvent(viewHolder.getView().getContext(), touch,
                    (GestureTracker.KeyEventHandler) viewHolder.getView());
        } finally {
            touch.recycle();
        }
        return true;
    }

    /** Touches are consumed and left to the hover events while touch exploration is on. */
    public boolean dispatchTouchEvent(final MotionEvent event) {
        return viewHolder.hasView();
    }

    public void onSettingsChanged() {
        if (viewHolder.hasView()) {
            ((KeyboardImpl) viewHolder.getView()).reinit();
        }
    }
}
