/*
 * Walks an ObjectRingBuffer by logical index. While atStart is set, next returns the element at
 * index itself and clears the flag; after that, next advances index first. current removes the
 * last returned element from the buffer and sets atStart again, so the following next returns
 * whatever shifted into that index. Size is read on every call, so removals elsewhere change what
 * remains.
 */
package prirono;

import java.util.NoSuchElementException;

class RingBufferIterator implements EntryIterator {

    private int index;
    private boolean atStart;
    /**
     * Element taken out by the last current(); a second current() before next returns it again
     * without removing anything, and before any next it is null.
     */
    private Object pending;

    final ObjectRingBuffer owner;

    public RingBufferIterator(ObjectRingBuffer owner, int index) {
        this.owner = owner;
        atStart = true;
        pending = null;
        this.index = index;
    }

    public boolean hasNext() {
        if (atStart) {
            if (index < ObjectRingBuffer.sizeOf(owner)) {
                return true;
            }
        } else if (index + 1 < ObjectRingBuffer.sizeOf(owner)) {
            return true;
        }

        return false;
    }

    public Object next() {
        if (atStart) {
            if (index >= ObjectRingBuffer.sizeOf(owner)) {
                throw new NoSuchElementException();
            }
            atStart = false;
            pending = null;

            return owner.getRaw(index);

        }

        if (index + 1 >= ObjectRingBuffer.sizeOf(owner)) {
            throw new NoSuchElementException();
        }

        return owner.getRaw(++index);
    }

    public Object current() {
        if (atStart) {
            return pending;
        }

        atStart = true;
        pending = owner.getRaw(index);
        owner.remove(index);

        return pending;

    }

}
