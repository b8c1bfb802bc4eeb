package app.sharedflow

import kotlin.coroutines.Continuation

/** A slot that a [SlotAllocator] hands out and takes back. */
public abstract class SharedFlowSlot {
    /** Takes this slot if it is free; false when it is already in use. */
    public abstract fun allocate(allocator: SlotAllocator): Boolean

    /** Frees this slot under the allocator's lock and returns the waiters to resume. */
    public abstract fun freeLocked(allocator: SlotAllocator): Array<Continuation<Unit>?>
}
