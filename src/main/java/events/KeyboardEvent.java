package events;

/**
 * Posted by the keyboard's input view when its window changes: type is "window.visible",
 * "window.hidden" or "window.hiding"; context is the class of the view's hosting context.
 */
public class KeyboardEvent {
    public static final KeyboardEvent EMPTY = new KeyboardEvent("", null);

    public final String type;
    public final Class context;

    public KeyboardEvent(String type, Class context) {
        this.type = type;
        this.context = context;
    }

    @Override
    public String toString() {
        return "KeyboardEvent " + type;
    }
}
