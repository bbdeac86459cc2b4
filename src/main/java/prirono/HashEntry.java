/*
 * Hash chain node holding a key, its cached hash and a value. Value and next are volatile, so
 * writes to them are visible to other threads.
 */
package prirono;

final class HashEntry
{
    final Object key;
    final int hash;
    volatile Object value;
    volatile HashEntry next;

    HashEntry(Object key, int hash, Object value, HashEntry next)
    {
        this.key = key;
        this.hash = hash;
        this.value = value;
        this.next = next;
    }
}
