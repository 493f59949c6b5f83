/*
 * Pairs a field name with annotations keyed by their annotation type, for encoders to read. of
 * gives a descriptor with no properties, while Builder collects annotations and build snapshots
 * them. Two descriptors are equal when both the name and the property map match.
 */
package data.encoding;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Description of an entity field used by an encoder, it include it's name and any properties that
 * might be associated with it.
 */
public final class FieldDescriptor {
    private final String name;
    private final Map<Class<?>, Object> properties;

    private FieldDescriptor(String name, Map<Class<?>, Object> properties) {
        this.name = name;
        this.properties = properties;
    }

    public static FieldDescriptor.Builder builder(String name) {
        return new FieldDescriptor.Builder(name);
    }

    public static FieldDescriptor of(String name) {
        return new FieldDescriptor(name, Collections.<Class<?>, Object>emptyMap());
    }

    /**
     * Name of this field.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns null when no annotation of that type was added; the cast holds because add keys each
     * annotation by its own annotationType.
     */
    public <T extends Annotation> T getProperty(Class<T> type) {
        return (T) properties.get(type);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FieldDescriptor)) {
            return false;
        }
        FieldDescriptor that = (FieldDescriptor) o;
        return name.equals(that.name) && properties.equals(that.properties);
    }

    @Override
    public int hashCode() {
        return 31 * name.hashCode() + properties.hashCode();
    }

    @Override
    public String toString() {
        return "FieldDescriptor{"
            + "name=" + name + ", properties=" + properties.values() + "}";
    }

    public static final class Builder {

        private final String name;
        /**
         * Stays null until the first add, so a builder with no annotations yields the shared empty
         * map.
         */
        private Map<Class<?>, Object> properties = null;

        Builder(String name) {
            this.name = name;
        }

        /**
         * Copying into a new unmodifiable map means later add calls on this builder do not change
         * descriptors already built.
         */
        public FieldDescriptor build() {
            return new FieldDescriptor(
                name,
                properties == null
                    ? Collections.<Class<?>, Object>emptyMap()
                    : Collections.<Class<?>, Object>unmodifiableMap(new HashMap<>(properties)));
        }

        /**
         * Adding a second annotation of the same type replaces the first.
         */
        public <T extends Annotation> FieldDescriptor.Builder add(T annotation) {
            if (this.properties == null) {
                this.properties = new HashMap<>();
            }
            properties.put(annotation.annotationType(), annotation);
            return this;
        }
    }
}
