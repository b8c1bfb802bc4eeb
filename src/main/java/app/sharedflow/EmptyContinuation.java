/*
 * A single shared Continuation that ignores every result given to resumeWith and reports the empty
 * coroutine context; the private constructor keeps INSTANCE as the only object.
 */
package app.sharedflow;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

final class EmptyContinuation implements Continuation {
    public static final EmptyContinuation INSTANCE = new EmptyContinuation();
    private static final CoroutineContext emptyContext = EmptyCoroutineContext.INSTANCE;

    public void resumeWith(Object result) {
    }

    public CoroutineContext getContext() {
        return emptyContext;
    }

    private EmptyContinuation() {
    }
}
