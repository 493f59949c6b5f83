/*
 * Starts the given block at once. It builds the coroutine around receiver and completion without
 * interception, wraps it with the context's interceptor through intercepted, and then resumes it a
 * single time so the block begins running.
 */
package coroutines;

import hg.j_2;

import kotlin.Result;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import sg.p_2;

import tg.i_2;

public final class CoroutineStartKt {
    public static final <R, T> void startCoroutine(p_2<? super R, ? super Continuation<? super T>, ? extends Object> block, R receiver, Continuation<? super T> completion) {
        i_2.f(block, "<this>");
        i_2.f(completion, "completion");
        Continuation continuation = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion));
        Result.Companion companion = Result.Companion;
        continuation.resumeWith(Result.a(j_2.a));
    }
}
