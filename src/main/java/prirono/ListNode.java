package prirono;

/**
 * A chain node. Timestamp and next are volatile so readers see updates without locking.
 */
final class ListNode
{
    final Object value;
    final int hash;
    volatile long timestamp;
    volatile ListNode next;

    ListNode(Object value, int hash, long time, ListNode next)
    {
        this.value = value;
        this.hash = hash;
        this.timestamp = time;
        this.next = next;
    }
}
