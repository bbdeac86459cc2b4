/*
 * Holds one key and value with a timestamp and prev/next links for chaining entries in a doubly
 * linked list; the key's hash is computed once here and reused by hashCode.
 */
package prirono;

final class CacheEntry {
   final Object key;
   Object value;
   long timestamp;
   CacheEntry prev;
   CacheEntry next;

   final int hash;

   public int hashCode() {
      return hash;
   }

   public boolean equals(Object o) {
      CacheEntry other = (CacheEntry) o;
      return key.equals(other.key) &&
             ((value == other.value)
                 || ((value != null) && value.equals(other.value)));
   }

   public CacheEntry(Object key, Object value, long timestamp) {
      this.key = key;
      this.value = value;
      this.timestamp = timestamp;
      this.hash = key.hashCode();
   }
}
