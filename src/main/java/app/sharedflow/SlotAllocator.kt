/*
 * Hands out slot objects from an array guarded by a lock on the allocator itself, creating the
 * array at size 2 on first use and doubling it when full. Each search runs in a ring from where
 * the previous one stopped, and freeing a slot hands back waiters that are resumed once the lock
 * is released.
 */
package app.sharedflow

/**
 * A simple [synchronized]-based pool allocator of [SharedFlowSlot] objects.
 */
public abstract class SlotAllocator {
    private var slots: Array<SharedFlowSlot?>? = null
    private var slotCount = 0
    private var nextIndex = 0

    protected abstract fun createSlot(): SharedFlowSlot
    protected abstract fun createSlotArray(size: Int): Array<SharedFlowSlot?>

    @Suppress("UNCHECKED_CAST")
    protected fun allocateSlot(): SharedFlowSlot = synchronized(this) {
        val oldSlots = slots
        val newSlots = if (oldSlots == null) {
            val array = createSlotArray(2)
            slots = array
            array
        } else if (slotCount >= oldSlots.size) {
            val newSize = oldSlots.size * 2
            val array = oldSlots.copyOf(newSize)
            slots = array
            array
        } else {
            oldSlots
        }
        var index = nextIndex
        var slot: SharedFlowSlot
        while (true) {
            slot = newSlots[index]
                ?: createSlot().also { newSlots[index] = it }
            if (++index >= newSlots.size) index = 0
            if (slot.allocate(this)) break // break when found and allocated free slot
        }
        nextIndex = index
        slotCount++
        slot
    }

    protected fun freeSlot(slot: SharedFlowSlot) {
        val freed = synchronized(this) {
            slotCount--
            if (slotCount == 0) nextIndex = 0
            slot.freeLocked(this) // returns array of waiters to resume
        }
        for (cont in freed) {
            cont?.resumeWith(Result.success(Unit))
        }
    }

    protected fun getSlots(): Array<SharedFlowSlot?>? = slots
}
