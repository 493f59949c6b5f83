/*
 * Single-value callback whose accept, unlike java.util.function.Consumer, may throw checked
 * exceptions.
 */
package functions;

public interface Consumer<T> {
        void accept(T value) throws Exception;
    }
