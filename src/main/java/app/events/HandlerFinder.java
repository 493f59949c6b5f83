package app.events;

import java.util.Map;
import java.util.Set;

/**
 * Contract for finding event handlers.
 */
interface HandlerFinder {
    /**
     * Default finder; hands both lookups to HandlerScanner, so results follow its scanning rules
     * for subscribers and producers.
     */
    public static final HandlerFinder DEFAULT = new HandlerFinder() {
        @Override
        public Map<Class<?>, Set<Subscriber>> findSubscribers(Object listener) {
            return HandlerScanner.scanSubscribers(listener);
        }

        @Override
        public Map<Class<?>, Producer> findProducers(Object listener) {
            return HandlerScanner.scanProducers(listener);
        }
    };

    /**
     * Find subscriber handlers in a listener object.
     */
    Map<Class<?>, Set<Subscriber>> findSubscribers(Object listener);

    /**
     * Find producer handlers in a listener object.
     */
    Map<Class<?>, Producer> findProducers(Object listener);
}
