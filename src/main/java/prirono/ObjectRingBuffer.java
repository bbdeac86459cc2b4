/*
 * Growable circular array of objects. head is the slot of the first element, tail the slot after
 * the last, and size the count, with both indexes wrapping at the array length. Adds go at the
 * tail, poll takes from the head and pollLast from the tail, and remove by index shifts the
 * shorter side to close the gap. Growing and copying out first unwrap the contents to start at
 * slot 0, and whenever size drops to 0 both indexes reset to 0.
 */
package prirono;

import java.util.LinkedList;
import java.util.NoSuchElementException;

public class ObjectRingBuffer implements Container {

    /**
     * Bumped by adds, removals and clear; ensureCapacity and compact rearrange slots without
     * bumping it.
     */
    protected int modCount = 0;

    protected Object[] elements;

    private int size;

    private int tail;

    private int head;

    /**
     * Counts growths; the sixth growth logs the size once at level 148, which masked to 7 bits is
     * 20, the level levelName calls DEBUG.
     */
    private int resizes = 0;

    public ObjectRingBuffer(int size) {
        // A negative capacity fails an ensure, which throws before the array is made. A capacity
        // of 0 still works, because the first add grows the array to 2.
        if (size < 0) {
            Assert.ensure(false, "{%]Ci0");
        }

        elements = new Object[size];
        tail = 0;
        head = 0;
        this.size = 0;
    }

    public ObjectRingBuffer() {
        this(32);
    }

    public ObjectRingBuffer(ObjectRingBuffer that) {
        try {
            // clone gives a separate slot array that refers to the same element objects; modCount
            // and resizes start from their initial values.
            elements = (Object[])that.elements.clone();
            tail = that.tail;
            head = that.head;
            size = that.size;
        } catch (Throwable ex) {
            // Any throwable, checked ones included, is rethrown as it is.
            throw rethrow(ex);
        }
    }

    /**
     * Unwraps the contents into a fresh array of the same length starting at slot 0, using two
     * copies when they wrap. With length 8, head 6 and size 4, slots 6 and 7 move to 0 and 1, and
     * slots 0 and 1 move to 2 and 3.
     */
    private void compact() {
        Object[] copy;
        int i;

        if (head == 0) {
            return;
        }

        if (size == 0) {
            tail = 0;
            head = 0;
            return;
        }

        copy = new Object[elements.length];
        i = Math.min(size, elements.length - head);
        System.arraycopy(elements, head, copy, 0, i);
        if (i != size) {
            System.arraycopy(elements, 0, copy, i, size - i);
        }

        head = 0;
        tail = size;

        elements = copy;
    }

    private void ensureCapacity(int size) {
        Object[] copy;
        int i;

        // Grows only when size plus the request plus one is not below the length, so the array is
        // never filled completely.
        if (this.size + size + 1 < elements.length) {
            return;
        }

        // New length is the larger of double the length and size plus twice the request; length 4
        // with size 2 and a request of 1 grows to 8.
        copy = new Object[Math.max(elements.length * 2, this.size + size * 2)];

        i = Math.min(this.size, elements.length - head);
        System.arraycopy(elements, head, copy, 0, i);
        if (i != this.size) {
            System.arraycopy(elements, 0, copy, i, this.size - i);
        }

        head = 0;
        tail = this.size;

        elements = copy;

        if (resizes++ == 5) {
            LogFacade.logSimple(new StringBuffer()
                          .append("{%]hEq")
                          .append(this.size).toString()
                , 148);
        }
    }

    /**
     * Moves tail forward with a single wrap, so offset must stay below the array length.
     */
    private void advanceTail(int offset) {
        tail += offset;

        if (tail >= elements.length) {
            tail -= elements.length;
        }

        size += offset;
        ++modCount;
    }

    /**
     * Moves tail back and returns its new slot, which holds the element being given up. The slot
     * is saved before the empty-buffer reset, so the caller still gets the right one when the last
     * element goes.
     */
    private int retreatTail(int offset) {
        ++modCount;
        tail -= offset;
        if (tail < 0) tail += elements.length;
        size -= offset;

        int result = tail;

        if (size == 0) {
            head = tail = 0;
        }

        return result;
    }

    /**
     * Moves head forward with a single wrap; callers clear the old head slot before calling.
     */
    private void advanceHead(int offset) {
        head += offset;
        if (head >= elements.length) {
            head -= elements.length;
        }

        size -= offset;

        if (size == 0) {
            head = tail = 0;
        }

        ++modCount;
    }

    /**
     * Maps a logical index to a slot by adding head with one wrap, so the index must be below the
     * array length.
     */
    private int physicalIndex(int index) {
        index += head;
        if (index >= elements.length) {
            index -= elements.length;
        }

        return index;
    }

    public int size() {
        return size;
    }

    public boolean isEmpty() {
        return (size == 0) ? true : false;
    }

    public boolean add(Object element) {
        // Grows first, so the tail slot is always free when written.
        ensureCapacity(1);

        elements[tail] = element;
        advanceTail(1);

        return true;
    }

    public void offer(Object element) {
        add(element);
    }

    public Object poll() {
        if (size == 0) {
            throw new NoSuchElementException();
        }
        Object result = elements[head];
        // Clearing the slot stops the buffer from keeping a reference to a removed element.
        elements[head] = null;
        advanceHead(1);
        return result;
    }

    public Object pollLast() {
        Object result;
        int actualIndex;

        if (size == 0) {
            throw new NoSuchElementException();
        }

        actualIndex = retreatTail(1);
        result = elements[actualIndex];
        elements[actualIndex] = null;

        return result;
    }

    /**
     * Removes the element at a logical index and closes the gap by moving the nearer end. In the
     * first half, the elements before the index move one slot toward the tail and head advances.
     * Otherwise the elements after it move one slot toward the head and tail retreats. Index 0
     * goes through poll.
     */
    public Object remove(int index) {
        boolean assertLoc0 = ObjectHashMap.debugFlag != 0;
        int actualIndex;
        Object result;
        int count;


        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException();
        }

        if (index == size) {
            return pollLast();
        }

        if (index == 0) {
            return poll();
        }

        actualIndex = physicalIndex(index);
        result = elements[actualIndex];
        elements[actualIndex] = null;

        // shift the shorter side towards the freed slot
        if (index < size / 2) {
            shiftFront: {
                // No wrap lies between head and the freed slot, so one copy moves the front
                // elements up by one.
                if (head < actualIndex) {
                    System.arraycopy(elements, head, elements, head + 1, index);
                    if (!assertLoc0) {
                        break shiftFront;
                    }
                }

                // The front wraps: shift the low slots up, carry the last slot into slot 0, then
                // shift the high part up from head.
                System.arraycopy(elements, 0, elements, 1, actualIndex);
                elements[0] = elements[elements.length - 1];
                if (head != elements.length - 1) {
                    System.arraycopy(elements, head, elements, head + 1, elements.length - head - 1);
                }
            }

            // The old head slot now holds a duplicate, so it is cleared before head advances.
            elements[head] = null;
            advanceHead(1);
            if (!assertLoc0) {
                return result;
            }
        }

        // Elements from the removed one to the end, counting the removed one.
        count = size - index;

        // When that run does not cross the array end, one copy moves the later elements down and
        // the freed tail slot is cleared.
        if (tail - count >= 0) {
            System.arraycopy(elements, tail - count + 1, elements, tail - count, count - 1);
            if (!assertLoc0) {
                int x = retreatTail(1);
                elements[x] = null;
                return result;
            }
        }

        // The back wraps: shift the high part down, carry slot 0 to the last slot, then shift the
        // low slots down.
        System.arraycopy(elements, actualIndex + 1, elements, actualIndex, elements.length - actualIndex - 1);
        if (tail != 0) {
            elements[elements.length - 1] = elements[0];
            System.arraycopy(elements, 1, elements, 0, tail - 1);
        }

        {
            int x = retreatTail(1);
            elements[x] = null;
            return result;
        }
    }

    public Object peekLast() {
        if (size == 0) {
            throw new NoSuchElementException();
        }
        int i = physicalIndex(size - 1);
        return elements[i];
    }

    public Object get(int index) {
        int actualIndex;
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException();
        }
        actualIndex = physicalIndex(index);
        return elements[actualIndex];
    }

    /**
     * Like get but without the bounds check; RingBufferIterator uses it after its own size checks.
     */
    protected Object getRaw(int index) {
        int actualIndex = physicalIndex(index);
        return elements[actualIndex];
    }

    /**
     * Unwraps the contents first so one copy from slot 0 fills the target from offset; returns the
     * number copied. A null target fails an ensure, which throws.
     */
    public int copyTo(Object[] elements, int offset) {
        if (elements == null) {
            Assert.ensure(false, "{%]6MF");
        }
        compact();
        System.arraycopy(this.elements, 0, elements, offset, size);
        return size;
    }

    public Object[] toArray() {
        Object[] result = new Object[size];
        copyTo(result, 0);
        return result;
    }

    /**
     * Nulls the used slots so removed elements are no longer referenced, then resets head, tail
     * and size and bumps modCount.
     */
    public void clear() {
        boolean assertLoc0 = ObjectHashMap.debugFlag != 0;
        int max = Math.max(elements.length, tail);
        int i = head;
        boolean localLoop = !assertLoc0;

        while (true) {
            if (localLoop && i >= max)
                break;

            localLoop = true;

            elements[i] = null;
            ++i;
        }


        if (head > tail) {
            int j = 0;

            boolean localLoop2 = !assertLoc0;
            while (true) {
                if (localLoop2 && j >= tail)
                    break;

                localLoop2 = true;

                elements[j] = null;
                j++;
            }
        }

        head = 0;
        tail = 0;
        size = 0;
        ++modCount;
    }

    /**
     * The iterator starts at logical index 0, and its current() removes elements from this buffer.
     */
    public EntryIterator getRoot() {
        return new RingBufferIterator(this, 0);
    }

    /**
     * Compares each element in logical order with the array entry at the same index, counting two
     * nulls as equal; the array must have at least size entries.
     */
    private boolean contentEquals(Object[] array) {
        boolean assertLoc0 = ObjectHashMap.debugFlag != 0;
        int i = 0;
        boolean localLoop = !assertLoc0;

        while (true) {
            if (localLoop && i >= size) {
                break;
            }
            localLoop = true;

            int j = physicalIndex(i);
            if (elements[j] == null) {
                if (array[i] != null) {
                    return false;
                }

            } else {
                if (!elements[j].equals(array[i])) {
                    return false;
                }
            }

            i++;
        }

        return true;
    }

    /**
     * Equal only to an ObjectRingBuffer or LinkedList holding the same elements in the same order.
     */
    public boolean equals(Object that) {
        Object[] array;
        ObjectRingBuffer ring;
        LinkedList list;

        if (that == null)
            return false;

        if (that instanceof ObjectRingBuffer) {
            ring = (ObjectRingBuffer)that;
            if (ring.size() != this.size) {
                return false;
            }

            // toArray also unwraps the other buffer in place through compact.
            array = ring.toArray();
            return contentEquals(array);
        }

        if (that instanceof LinkedList) {
            list = (LinkedList)that;
            if (list.size() != this.size) {
                return false;
            }
            array = list.toArray();
            return contentEquals(array);
        }

        return false;
    }

    /**
     * Gives RingBufferIterator package access to the size.
     */
    static int sizeOf(ObjectRingBuffer ring) {
        return ring.size;
    }

    /**
     * The unchecked generic cast lets checked throwables escape without a throws clause; the
     * RuntimeException return type only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T)throwable;
    }

}
