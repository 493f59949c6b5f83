package events;

/**
 * Posted by a screen that asks for the state saved for its class; the holder of that state
 * hands it to the listener.
 */
public class ClassSubscription {

    public final Class<?> subscriberClass;
    public final SavedBundleListener listener;

    public ClassSubscription(Class<?> subscriberClass, SavedBundleListener listener) {
        this.subscriberClass = subscriberClass;
        this.listener = listener;
    }
}
