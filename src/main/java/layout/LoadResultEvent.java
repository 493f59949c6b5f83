package layout;

/**
 * Asks, over the bus, the view of class viewClass for its size; that view answers through
 * listener once it is laid out.
 */
public class LoadResultEvent {
    public final ResultListener listener;
    public final Class viewClass;

    public LoadResultEvent(ResultListener listener, Class viewClass) {
        this.listener = listener;
        this.viewClass = viewClass;
    }
}
