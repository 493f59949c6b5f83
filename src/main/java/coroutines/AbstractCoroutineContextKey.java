package coroutines;

import kotlin.coroutines.CoroutineContext;

import sg.l_2;

import tg.i_2;

/**
 * Key for elements that are also reachable under a base key, so a lookup by the base key can find
 * a subtype element.
 */
public abstract class AbstractCoroutineContextKey<B extends CoroutineContext.Element, E extends B> implements CoroutineContext.Key<E> {
    private final l_2<CoroutineContext.Element, E> safeCast;
    private final CoroutineContext.Key<?> topmostKey;

    public AbstractCoroutineContextKey(CoroutineContext.Key<B> baseKey, l_2<? super CoroutineContext.Element, ? extends E> safeCast) {
        i_2.f(baseKey, "baseKey");
        i_2.f(safeCast, "safeCast");
        this.safeCast = (l_2<CoroutineContext.Element, E>) safeCast;
        // Collapses chains to the root key: if K2 is built on K1, and K1 on K0, then K2.topmostKey
        // is K0.
        this.topmostKey = baseKey instanceof AbstractCoroutineContextKey ? ((AbstractCoroutineContextKey) baseKey).topmostKey : baseKey;
    }

    public final E tryCast(CoroutineContext.Element element) {
        i_2.f(element, "element");
        return (E) this.safeCast.b(element);
    }

    /**
     * True only for this key or the root base key, not for intermediate keys in a chain.
     */
    public final boolean isSubKey(CoroutineContext.Key<?> key) {
        i_2.f(key, "key");
        return key == this || this.topmostKey == key;
    }
}
