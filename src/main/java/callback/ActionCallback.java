package callback;

/**
 * An action run later, with no argument and no result (a dialog button, the end of an animation,
 * a finished download step).
 */
public interface ActionCallback {
    void callback();
}
