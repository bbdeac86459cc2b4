/*
 * Walks a LinkedObjectList node by node, keeping the current node and its index, and can unlink
 * the element it has just returned. The atStart flag means current has not been returned yet:
 * next() then returns it without advancing. current() unlinks the node last returned, steps to its
 * successor and sets atStart again, so the following next() yields that successor.
 */
package prirono;

import java.util.NoSuchElementException;

final class ChainIterator implements EntryIterator {
    private boolean atStart;
    private Object lastValue;
    private ListNode current;
    private int index;
    final LinkedObjectList table;

    public ChainIterator(LinkedObjectList table, int start) {
        int flag = ObjectHashMap.debugFlag;

        this.table = table;
        this.atStart = true;
        this.lastValue = null;

        if (LinkedObjectList.sizeOf(this.table) == 0) {
            this.index = 0;
            this.current = null;
            return;
        }
        // A non-negative start begins at that index; a negative one counts back from the end, e.g.
        // size 5 and start -2 give index 4, the last node.
        if (start >= 0) {
            this.index = start;
            this.current = LinkedObjectList.nodeAt(this.table, index);
            if (flag == 0)
                return;
        }
        this.index = start + LinkedObjectList.sizeOf(this.table) + 1;
        if (index == LinkedObjectList.sizeOf(this.table)) {
            this.current = LinkedObjectList.nodeAt(this.table, 0);
            if (flag == 0)
                return;
        }
        this.current = LinkedObjectList.nodeAt(this.table, index);
    }

    /**
     * Before the first next() the current node itself counts; after it there must be a node beyond
     * index.
     */
    public boolean hasNext() {
        if (this.atStart)
            return index < LinkedObjectList.sizeOf(this.table);
        else
            return (index + 1) < LinkedObjectList.sizeOf(this.table);
    }

    public Object next() {
        if ((index + 1) > LinkedObjectList.sizeOf(this.table))
            throw new NoSuchElementException();
        if (atStart) {
            atStart = false;
            lastValue = null;
            return current.value;
        }
        index++;
        current = current.next;
        return current.value;
    }

    /**
     * The index is not advanced because the successor slides into the unlinked node's position; a
     * second call in a row returns the same removed value without unlinking again.
     */
    public Object current() {
        if (atStart)
            return lastValue;
        atStart = true;
        lastValue = current.value;
        ListNode old = current;
        current = current.next;
        LinkedObjectList.unlinkNode(this.table, old);
        return lastValue;
    }

}
