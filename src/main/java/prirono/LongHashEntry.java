package prirono;

/**
 * A chain node. Timestamp and next are volatile so readers see updates without locking.
 */
final class LongHashEntry
{
    final Object value;
    final int hash;
    volatile long timestamp;
    volatile LongHashEntry next;

    LongHashEntry(Object value, int hash, long time, LongHashEntry next)
    {
        this.value = value;
        this.hash = hash;
        this.timestamp = time;
        this.next = next;
    }
}
