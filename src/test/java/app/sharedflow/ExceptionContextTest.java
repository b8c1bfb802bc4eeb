/*
 * Checks that an ExceptionContext over a throwable and one element exposes that throwable as is
 * and answers get, minusKey, plus and fold as the wrapped element would.
 */
package app.sharedflow;

import static org.junit.Assert.*;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import org.junit.Test;

public class ExceptionContextTest {
    static CoroutineContext.Element element(CoroutineContext.Key<?> key) {
        // An anonymous element, so each key gets a distinct instance.
        return new AbstractCoroutineContextElement(key) {};
    }

    @Test
    public void carriesTheThrowableAndDelegatesToTheWrappedContext() {
        CoroutineContext.Key<?> k1 = new CoroutineContext.Key<CoroutineContext.Element>() {};
        CoroutineContext.Key<?> k2 = new CoroutineContext.Key<CoroutineContext.Element>() {};
        CoroutineContext.Element e1 = element(k1), e2 = element(k2);
        Throwable th = new IllegalStateException();
        ExceptionContext ctx = new ExceptionContext(th, e1);
        assertSame(th, ctx.exception);
        assertSame(e1, ctx.get(k1));
        assertNull(ctx.get(k2));
        // Removing the only key leaves the empty context.
        assertSame(EmptyCoroutineContext.INSTANCE, ctx.minusKey(k1));
        CoroutineContext both = ctx.plus(e2);
        // Adding an element gives a plain combined context without the wrapper.
        assertFalse(both instanceof ExceptionContext);
        assertSame(e1, both.get(k1));
        assertSame(e2, both.get(k2));
        Function2<Object, Object, Object> count = (n, e) -> (Integer) n + 1;
        // Fold visits the one wrapped element once: 0 + 1 = 1.
        assertEquals(1, ctx.fold(0, count));
    }
}
