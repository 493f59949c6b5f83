/*
 * Redeclares Kotlin's Continuation contract: a context, plus resumeWith taking the raw result
 * object.
 */
package coroutines;

import kotlin.coroutines.CoroutineContext;

public interface Continuation<T> extends kotlin.coroutines.Continuation<T> {
    CoroutineContext getContext();

    void resumeWith(Object result);
}
