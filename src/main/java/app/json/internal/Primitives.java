/*
 * Static helpers for primitive types: isPrimitiveType accepts only Class objects that are
 * primitive, so a parameterized or other Type returns false. wrap maps each primitive class, void
 * included, to its wrapper class.
 */
package app.json.internal;

import java.lang.reflect.Type;

public final class Primitives {

    public static boolean isPrimitiveType(Type type) {
        return (type instanceof Class) && ((Class<?>) type).isPrimitive();
    }

    public static <T> Class<T> wrap(Class<T> type) {
        if (type == int.class) {
            return (Class<T>) Integer.class;
        }
        if (type == float.class) {
            return (Class<T>) Float.class;
        }
        if (type == byte.class) {
            return (Class<T>) Byte.class;
        }
        if (type == double.class) {
            return (Class<T>) Double.class;
        }
        if (type == long.class) {
            return (Class<T>) Long.class;
        }
        if (type == char.class) {
            return (Class<T>) Character.class;
        }
        if (type == boolean.class) {
            return (Class<T>) Boolean.class;
        }
        if (type == short.class) {
            return (Class<T>) Short.class;
        }
        if (type == void.class) {
            return (Class<T>) Void.class;
        }

        // Any other class, such as Integer.class or String.class, is returned unchanged.
        return type;
    }
}
