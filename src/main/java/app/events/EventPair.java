/*
 * Holds two arbitrary objects in public final fields set once at construction.
 */
package app.events;

public class EventPair {
    public final Object first;
    public final Object second;

    public EventPair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }
}
