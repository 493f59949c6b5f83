/*
 * Single-value test whose method, unlike java.util.function.Predicate, may throw checked
 * exceptions.
 */
package functions;

public interface Predicate<T> {
        boolean test(T value) throws Exception;
    }
