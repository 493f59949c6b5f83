package events;

/**
 * Posted to turn the drawer toggle's indicator on (true) or off (false).
 */
public class DrawerIndicatorEvent {

    public final boolean enabled;

    public DrawerIndicatorEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
