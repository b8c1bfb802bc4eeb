/*
 * Drives a SlotAllocator with a Slot that is just used or free and a Pool that counts created
 * slots. It checks that the array starts at 2 entries and doubles, that freed slots are reused
 * before new ones are made, and that waiters from freeLocked are resumed with Unit once the pool's
 * monitor is released.
 */
package app.sharedflow;

import static org.junit.Assert.*;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import org.junit.Test;

public class SlotAllocatorTest {
    static class Slot extends SharedFlowSlot {
        boolean used;
        Continuation<Unit>[] waiters = new Continuation[0];
        /**
         * Returns true and marks the slot used only if it was free; a used slot returns false
         * unchanged.
         */
        public boolean allocate(SlotAllocator a) { return !used && (used = true); }
        public Continuation<Unit>[] freeLocked(SlotAllocator a) { used = false; return waiters; }
    }

    static class Pool extends SlotAllocator {
        int created;
        protected SharedFlowSlot createSlot() { created++; return new Slot(); }
        protected SharedFlowSlot[] createSlotArray(int n) { return new SharedFlowSlot[n]; }
    }

    final Pool pool = new Pool();
    Object resumed;
    boolean inLock;

    Slot take() { return (Slot) pool.allocateSlot(); }

    @Test
    public void handsOutSlotsGrowsAndResumesWaitersOutsideTheLock() {
        Slot a = take(), b = take();
        assertEquals(2, pool.getSlots().length);
        Slot c = take();
        // A third slot outgrows 2 entries, so the array doubles to 4.
        assertEquals(4, pool.getSlots().length);
        assertTrue(a != b && b != c && a != c);
        b.waiters = new Continuation[] {null, new Continuation<Unit>() {
            public CoroutineContext getContext() { return EmptyCoroutineContext.INSTANCE; }
            public void resumeWith(Object r) { resumed = r; inLock = Thread.holdsLock(pool); }
        }};
        pool.freeSlot(b);
        assertSame(Unit.INSTANCE, resumed);
        assertFalse(inLock);
        assertFalse(b.used);
    }

    @Test
    public void scanStartsAtNextIndexAndWrapsToAFreedSlot() {
        Slot a = take();
        take();
        take();
        pool.freeSlot(a);
        Slot d = take();
        // The scan starts after the last index handed out, 2, so empty index 3 gets a new slot
        // although index 0 is free.
        assertSame(d, pool.getSlots()[3]);
        assertSame(a, take());
        pool.freeSlot(a);
        assertSame(a, take());
        // Four created in all; reuses never call createSlot.
        assertEquals(4, pool.created);
    }

    @Test
    public void emptyPoolStartsAgainAtTheFirstSlot() {
        Slot a = take();
        pool.freeSlot(a);
        // With every slot free the scan restarts at 0; starting at 1 would have created a slot
        // there.
        assertSame(a, take());
        assertEquals(1, pool.created);
    }
}
