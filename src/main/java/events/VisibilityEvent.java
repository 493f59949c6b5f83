package events;

/**
 * Posted to show (true) or hide (false) the action bar's home button.
 */
public class VisibilityEvent {

    public final boolean visible;

    public VisibilityEvent(boolean visible) {
        this.visible = visible;
    }
}
