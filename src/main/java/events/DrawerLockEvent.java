package events;

/**
 * Posted to lock (true) or unlock (false) the navigation drawer.
 */
public class DrawerLockEvent {

    public final boolean locked;

    public DrawerLockEvent(boolean locked) {
        this.locked = locked;
    }
}
