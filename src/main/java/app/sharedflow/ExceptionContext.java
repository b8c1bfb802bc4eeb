/*
 * Pairs a Throwable with a CoroutineContext and hands minusKey, fold, get and plus straight to
 * that context, so lookups behave as the wrapped context does.
 */
package app.sharedflow;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

public final class ExceptionContext implements CoroutineContext {
    public final Throwable exception;
    private final CoroutineContext context;

    public ExceptionContext(Throwable exception, CoroutineContext context) {
        this.exception = exception;
        this.context = context;
    }

    public CoroutineContext minusKey(CoroutineContext.Key key) {
        return this.context.minusKey(key);
    }

    public Object fold(Object initial, Function2 operation) {
        return this.context.fold(initial, operation);
    }

    public CoroutineContext.Element get(CoroutineContext.Key key) {
        return this.context.get(key);
    }

    /**
     * The result is the wrapped context's own sum, not a new ExceptionContext, so the exception
     * field is not carried into it.
     */
    public CoroutineContext plus(CoroutineContext context) {
        return this.context.plus(context);
    }
}
