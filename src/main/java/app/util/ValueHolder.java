package app.util;

/**
 * Holds one value, null included, so that "a null value" and "no value" can be told apart.
 */
public class ValueHolder<T> {
    private final T value;

    public ValueHolder(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }
}
