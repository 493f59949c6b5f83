package events;

/**
 * Posted to show (true) or hide (false) the action bar.
 */
public class ActionBarEvent {

    public final boolean visible;

    public ActionBarEvent(boolean visible) {
        this.visible = visible;
    }
}
