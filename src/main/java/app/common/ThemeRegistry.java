package app.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.WeakHashMap;

/**
 * Generic collection factories.
 */
public final class ThemeRegistry {
    private ThemeRegistry() {
    }

    public static <E> ArrayList<E> newArrayList() {
        return new ArrayList<E>();
    }

    public static <E> ArrayList<E> newArrayListWithCapacity(final int initialCapacity) {
        return new ArrayList<E>(initialCapacity);
    }

    /**
     * A new list holding the collection's elements in its iteration order; null for null.
     */
    public static <E> ArrayList<E> toList(final Collection<E> collection) {
        if (collection == null) {
            return null;
        }
        return new ArrayList<E>(collection);
    }

    public static <K, V> WeakHashMap<K, V> newWeakHashMap() {
        return new WeakHashMap<K, V>();
    }
}
