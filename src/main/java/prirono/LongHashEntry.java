package prirono;

/**
 * A chain node. Value and next are volatile so readers see updates without locking.
 */
final class LongHashEntry
{
    /**
     * key and hash are final, so a node's identity never changes once it is linked into a chain.
     */
    final Object key;
    final int hash;
    volatile long value;
    volatile LongHashEntry next;

    LongHashEntry(Object key, int hash, long value, LongHashEntry next)
    {
        this.key = key;
        this.hash = hash;
        this.value = value;
        this.next = next;
    }
}
