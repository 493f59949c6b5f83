/*
 * Decides which classes and fields are left out of JSON. It checks modifiers, Since and Until
 * versions, synthetic or anonymous and local types, the Expose requirement, the inner-class
 * setting, and the exclusion strategies for each direction. As a TypeAdapterFactory it wraps only
 * excluded classes, skipping their values on read and writing null; for every other type it
 * returns null so other factories handle it. excludesField and excludesClass apply the same rules
 * to single fields and classes.
 */
package app.json.internal;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

import annotations.Expose;
import annotations.Since;
import annotations.Until;
import stream.JsonReader;
import stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.List;

/**
 * This class selects which types/fields will be included or excluded from adding to JSON.
 */
public final class Excluder implements TypeAdapterFactory, Cloneable {
    public static final Excluder DEFAULT = new Excluder();

    /**
     * -1.0 means no version is set, so the Since and Until annotations are ignored.
     */
    private double version = -1.0;
    /**
     * A field is excluded if it has any of these modifier bits; for example, a private transient
     * int shares TRANSIENT with the mask, so the AND is non-zero.
     */
    private int modifiers = Modifier.TRANSIENT | Modifier.STATIC;
    private boolean serializeInnerClasses = true;
    private boolean requireExpose;
    private List<ExclusionStrategy> exclusionsSerialize = Collections.emptyList();
    private List<ExclusionStrategy> exclusionsDeserialize = Collections.emptyList();

    /**
     * Shallow copy, so the strategy lists are shared with the original; the class implements
     * Cloneable, so the catch cannot run.
     */
    @Override protected Excluder clone() {
        try {
            return (Excluder) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override public <T> TypeAdapter<T> create(final Gson gson, final TypeToken<T> type) {
        Class<? super T> rawType = type.getRawType();

        final boolean excludeClass = isExcludedClass(rawType);
        final boolean skipSerialize = excludeClass || hasExclusionStrategy(rawType, true);
        final boolean skipDeserialize = excludeClass || hasExclusionStrategy(rawType, false);

        // Null tells Gson this factory does not handle the type, so no wrapper is added.
        if (!skipSerialize && !skipDeserialize) {
            return null;
        }

        return new TypeAdapter<T>() {
            /** The delegate is created lazily on first use. */
            private TypeAdapter<T> delegate;

            @Override public T read(JsonReader in) throws IOException {
                if (skipDeserialize) {
                    in.skipValue();
                    return null;
                }
                return getDelegate().read(in);
            }

            @Override public void write(JsonWriter out, T value) throws IOException {
                if (skipSerialize) {
                    out.nullValue();
                    return;
                }
                getDelegate().write(out, value);
            }

            // getDelegateAdapter skips this factory, so the lookup cannot return this wrapper; the
            // result is cached, and a direction that is always skipped never resolves it.
            private TypeAdapter<T> getDelegate() {
                TypeAdapter<T> d = delegate;
                return d != null
                    ? d
                    : (delegate = gson.getDelegateAdapter(Excluder.this, type));
            }
        };
    }

    public boolean excludesClass(Class<?> clazz, boolean serialize) {
        return isExcludedClass(clazz) || hasExclusionStrategy(clazz, serialize);
    }

    public boolean excludesField(Field field, boolean serialize) {
        if ((modifiers & field.getModifiers()) != 0) {
            return true;
        }

        if (version != -1.0
            && !isValidForVersion(field.getAnnotation(Since.class), field.getAnnotation(Until.class))) {
            return true;
        }

        if (field.isSynthetic()) {
            return true;
        }

        if (requireExpose) {
            Expose annotation = field.getAnnotation(Expose.class);
            // With requireExpose on, a field is kept only if it has Expose and that annotation
            // enables the current direction.
            if (annotation == null || (serialize ? !annotation.serialize() : !annotation.deserialize())) {
                return true;
            }
        }

        // Tests the field's declared type, not the field itself.
        if (!serializeInnerClasses && isInnerMember(field.getType())) {
            return true;
        }

        if (isAnonymousOrLocal(field.getType())) {
            return true;
        }

        // Strategies run only after every built-in rule passes, and the first one that skips the
        // field wins.
        List<com.google.gson.ExclusionStrategy> list = serialize ? exclusionsSerialize : exclusionsDeserialize;
        if (!list.isEmpty()) {
            FieldAttributes fieldAttributes = new FieldAttributes(field);
            for (com.google.gson.ExclusionStrategy exclusionStrategy : list) {
                if (exclusionStrategy.shouldSkipField(fieldAttributes)) {
                    return true;
                }
            }
        }

        return false;
    }

    private boolean isValidForVersion(Since since, Until until) {
        return isValidSince(since) && isValidUntil(until);
    }

    private boolean isValidSince(Since annotation) {
        return annotation == null || version >= annotation.value();
    }

    /**
     * Since is inclusive and Until exclusive: with version 1.5, Since(1.5) passes and Until(1.5)
     * fails.
     */
    private boolean isValidUntil(Until annotation) {
        return annotation == null || version < annotation.value();
    }

    private boolean hasExclusionStrategy(Class<?> clazz, boolean serialize) {
        List<com.google.gson.ExclusionStrategy> list =
            serialize ? exclusionsSerialize : exclusionsDeserialize;
        for (com.google.gson.ExclusionStrategy exclusionStrategy : list) {
            if (exclusionStrategy.shouldSkipClass(clazz)) {
                return true;
            }
        }

        return false;
    }

    private boolean isInnerMember(Class<?> clazz) {
        return clazz.isMemberClass() && !isStatic(clazz);
    }

    private boolean isStatic(Class<?> clazz) {
        return (clazz.getModifiers() & Modifier.STATIC) != 0;
    }

    private boolean isAnonymousOrLocal(Class<?> clazz) {
        // Enum subtypes are spared because an enum constant with a body is itself an anonymous
        // class.
        return !Enum.class.isAssignableFrom(clazz) && !isStatic(clazz) && (clazz.isAnonymousClass() || clazz.isLocalClass());
    }

    /**
     * The per-class rules here leave out the strategies, which hasExclusionStrategy checks
     * separately.
     */
    private boolean isExcludedClass(Class<?> clazz) {
        if (version != -1.0
            && !isValidForVersion(clazz.getAnnotation(Since.class), clazz.getAnnotation(Until.class))) {
            return true;
        }

        if (!serializeInnerClasses && isInnerMember(clazz)) {
            return true;
        }

        if (isAnonymousOrLocal(clazz)) {
            return true;
        }

        return false;
    }
}
