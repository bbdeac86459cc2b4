/*
 * Separate-chaining map whose bucket index is the key's hashCode modulo the table length; a null
 * key is swapped for a private sentinel on the way in and restored on the way out. Besides size it
 * keeps hash, the XOR of all stored key hashes over a fixed seed, which serves as hashCode and as
 * a fast mismatch test in equals. put calls rehash once size reaches capacity times loadFactor.
 * NodeIterator walks the entries through the package-level firstEntryOf and nextEntryOf bridges,
 * which follow a chain and then scan the later buckets.
 */
package prirono;

/**
 * Chained hash map; null keys are stored under a mask object.
 */
public class ObjectHashMap implements ReplyBundle {
   /**
    * A private object, so no caller key can equal it; maskNull and unmaskNull convert between it
    * and null.
    */
   private static final Object NULL_MASK = new Object();

   private final float loadFactor;
   private int capacity;
   private int modCount;
   volatile HashEntry[] table;
   volatile int size;
   /**
    * XOR over the seed 1052688 set by the constructor and by clear; XOR ignores order, so maps
    * holding the same keys get the same value whatever their insertion order or table size.
    */
   volatile int hash;
   public static int debugFlag;

   public ObjectHashMap(int capacity, float loadFactor) {
      super();

      this.modCount = 0;
      this.size = 0;
      this.hash = 1052688;
      // A capacity of at least 1 keeps the table non-empty, so the modulo in indexFor never
      // divides by zero.
      this.capacity = Math.max(capacity, 1);
      this.loadFactor = loadFactor;
      this.table = new HashEntry[this.capacity];
   }

   public ObjectHashMap(int capacity) {
      this(capacity, 0.75F);
   }

   public ObjectHashMap() {
      this(17, 0.75F);
   }

   /**
    * Makes new HashEntry nodes that share key and value objects with the source. Each is indexed
    * against this table, whose length equals the source's, and pushed on its chain's head, so the
    * chain order comes out reversed.
    */
   public ObjectHashMap(ObjectHashMap hashmap) {
      this(hashmap.capacity, hashmap.loadFactor);

      boolean aflag = ObjectHashMap.debugFlag != 0;

      this.hash = hashmap.hash;
      this.size = hashmap.size;

      HashEntry[] m = hashmap.table;

      boolean skipBucket = aflag;
      for (int i = 0; skipBucket || i < m.length; i++) {
         skipBucket = false;
         HashEntry n = m[i];

         boolean skipEntry = aflag;
         while (skipEntry || n != null) {
            skipEntry = false;
            int j = indexFor(n.hash);

            table[j] = new HashEntry(n.key, n.hash, n.value, table[j]);
            n = n.next;
         }
      }
   }

   public int size() {
      return this.size;
   }

   private Object maskNull(Object object) {
      return object == null ? NULL_MASK : object;
   }

   private Object unmaskNull(Object object) {
      return object == NULL_MASK ? null : object;
   }

   /**
    * Java's % keeps the dividend's sign, so hash -5 with length 17 gives -5, which is shifted to
    * 12.
    */
   private int indexFor(int i) {
      int j = i % this.table.length;

      if (j < 0) {
         return j + this.table.length;
      }
      return j;
   }

   /**
    * Follows the chain first; at its end, recomputes the entry's bucket from its stored hash and
    * returns the head of the next non-empty bucket, or null after the last one.
    */
   private HashEntry nextEntry(HashEntry mapentry) {
      boolean apr8 = ObjectHashMap.debugFlag != 0;

      if (mapentry == null) {
         return null;
      }

      if (mapentry.next != null) {
         return mapentry.next;
      }

      int i = indexFor(mapentry.hash) + 1;

      while (apr8 || i < this.table.length) {
         apr8 = false;
         if (table[i] != null) {
            return this.table[i];
         }
         i++;
      }

      return null;
   }

   /**
    * Returns the head of the lowest non-empty bucket; the size test skips the scan for an empty
    * map.
    */
   private HashEntry firstEntry() {
      if (this.size == 0) {
         return null;
      }

      for (int i = 0; i < this.table.length; i++) {
         if (table[i] != null) {
            return this.table[i];
         }
      }

      return null;
   }

   /**
    * Capacity becomes 2n-1 and at least 2, e.g. 17 becomes 33. Entries are relinked rather than
    * copied, each pushed on the head of its new chain by its stored hash, so the keys' hashCode is
    * not called again.
    */
   public void rehash() {
      this.capacity = Math.max(2, 2 * this.capacity - 1);
      HashEntry[] oldTable = this.table;
      this.table = new HashEntry[this.capacity];

      for (int i = 0; i < oldTable.length; i++) {
         HashEntry entry = oldTable[i];

         while (entry != null) {
            HashEntry next = entry.next;
            int j = indexFor(entry.hash);
            entry.next = this.table[j];
            this.table[j] = entry;
            entry = next;
         }
      }
   }

   public boolean containsKey(Object object) {

      boolean aflag1 = ObjectHashMap.debugFlag != 0;
      object = maskNull(object);
      // Null is looked up under the sentinel, so containsKey(null) is true only after put(null,
      // ...).
      int i = object.hashCode();
      int j = indexFor(i);

      for (HashEntry mapentry = this.table[j]; aflag1 || mapentry != null; mapentry = mapentry.next) {
         aflag1 = false;
         if (i == mapentry.hash && (object == mapentry || object.equals(mapentry.key))) {
            return true;
         }
      }

      return false;
   }

   /**
    * Returns null both for a missing key and for a key stored with a null value; containsKey tells
    * the two apart.
    */
   public Object get(Object object) {
      object = maskNull(object);
      int i = object.hashCode();
      int j = indexFor(i);

      for (HashEntry mapentry = this.table[j]; mapentry != null; mapentry = mapentry.next) {
         if (i == mapentry.hash && (object == mapentry || object.equals(mapentry.key))) {
            return mapentry.value;
         }
      }

      return null;
   }

   /**
    * Replacing an existing key's value returns the old value and leaves size and hash unchanged; a
    * new key is pushed on its bucket's head, XORed into hash and counted. With capacity 17 and
    * load 0.75, the 13th distinct key makes size 13 ≥ 12.75 and triggers rehash to 33.
    */
   public Object put(Object key, Object value) {

      key = maskNull(key);
      int i = key.hashCode();
      int j = indexFor(i);
      int k = 0;

      for (HashEntry mapentry = this.table[j]; mapentry != null; mapentry = mapentry.next) {
         if (i == mapentry.hash && (key == mapentry || key.equals(mapentry.key))) {
            Object previous = mapentry.value;
            mapentry.value = value;
            return previous;
         }

         k++;
      }

      this.table[j] = new HashEntry(key, i, value, this.table[j]);
      this.hash ^= i;
      this.size++;

      if (this.size >= this.capacity * this.loadFactor) {
         rehash();
      }

      return null;
   }

   /**
    * Returns the current value, null when absent or stored as null, and puts only when the key is
    * missing, so a key already mapped to null keeps null.
    */
   public Object putIfAbsent(Object key, Object value) {
      Object previous = get(key);
      if (!containsKey(key)) {
         put(key, value);
      }
      return previous;
   }

   /**
    * Puts each key and value pair from j's header iterator, so existing keys are overwritten;
    * putAllIfAbsent below keeps them instead.
    */
   public void putAll(ReplyBundle j) {

      boolean aflag = ObjectHashMap.debugFlag != 0;
      ExtendedIterator header = j.getHeader();
      while (aflag || header.hasNext()) {
         aflag = false;
         put(header.next(), header.nextValue());
      }
   }

   public void putAllIfAbsent(ReplyBundle j) {
      boolean aflag = ObjectHashMap.debugFlag != 0;
      ExtendedIterator header = j.getHeader();
      while (aflag || header.hasNext()) {
         aflag = false;
         putIfAbsent(header.next(), header.nextValue());
      }
   }

   /**
    * mapentry trails one node behind mapentry1 so a match can be unlinked; when the match is the
    * head, the bucket slot itself moves on. The key's hash is XORed out again, undoing put.
    */
   public Object remove(Object object) {

      object = maskNull(object);
      int i = object.hashCode();
      int j = indexFor(i);
      HashEntry mapentry = this.table[j];

      for (HashEntry mapentry1 = this.table[j]; mapentry1 != null; mapentry1 = mapentry1.next) {
         if (i == mapentry1.hash && (object == mapentry1 || object.equals(mapentry1.key))) {
            if (mapentry == mapentry1) {
               this.table[j] = mapentry1.next;
            } else {
               mapentry.next = mapentry1.next;
            }

            this.hash ^= mapentry1.hash;
            this.size--;
            return mapentry1.value;
         }
         mapentry = mapentry1;
      }

      return null;
   }

   /**
    * Allocates a fresh table at the current capacity, so growth is kept, and restores the seed
    * hash; an already empty map is left as it is.
    */
   public void clear() {

      if (this.size != 0) {
         this.table = new HashEntry[this.capacity];
         this.hash = 1052688;
         this.size = 0;
      }
   }

   /**
    * Writes the keys in bucket order from index i, turning the sentinel back into null, and
    * returns size; the array needs room for size elements from i, and the written count is checked
    * against size.
    */
   public int copyKeysTo(Object[] aobject, int i) {
      boolean apr8 = ObjectHashMap.debugFlag != 0;
      int j = this.table.length;
      int k = i;

      boolean skipBucket = apr8;
      for (int l = 0; skipBucket || l < j; l++) {
         skipBucket = false;
         boolean skipEntry = apr8;
         for (HashEntry mapentry = this.table[l]; skipEntry || mapentry != null; mapentry = mapentry.next) {
            skipEntry = false;
            aobject[k++] = unmaskNull(mapentry.key);
         }
      }

      if (this.size != k - i) {
         Assert.ensure(false, "{%]omP");
      }

      return this.size;
   }

   public Object[] toArray() {
      Object[] aobject = new Object[this.size];
      copyKeysTo(aobject, 0);
      return aobject;
   }

   /**
    * Walks the buckets exactly as copyKeysTo does, so on an unchanged map each value lands at the
    * index of its key in the copyKeysTo result.
    */
   public int copyValuesTo(Object[] aobject, int i) {
      boolean apr8 = ObjectHashMap.debugFlag != 0;
      int j = this.table.length;
      int k = i;

      boolean skipBucket = apr8;
      for (int l = 0; skipBucket || l < j; l++) {
         skipBucket = false;
         boolean skipEntry = apr8;
         for (HashEntry mapentry = this.table[l]; skipEntry || mapentry != null; mapentry = mapentry.next) {
            skipEntry = false;
            aobject[k++] = mapentry.value;
         }
      }

      if (this.size != k - i) {
          Assert.ensure(false, "{%]omP");
      }

      return this.size;
   }

   public Object[] getValues() {
      Object[] aobject = new Object[this.size];
      copyValuesTo(aobject, 0);
      return aobject;
   }

   /**
    * Builds "{k=v,...}" in bucket order and overwrites the trailing comma with '}'; an empty map
    * returns early since there would be no comma to replace.
    */
   public String toString() {

      boolean aflag = ObjectHashMap.debugFlag != 0;
      StringBuffer buf = new StringBuffer(this.size * 4 * 2 + 8);
      int l = this.table.length;

      if (this.size == 0) {
         return "{}";
      }

      buf.append('{');

      boolean skipBucket = aflag;
      for (int i = 0; skipBucket || i < l; i++) {
         skipBucket = false;
         HashEntry mapentry = this.table[i];

         boolean skipEntry = aflag;
         while (skipEntry || mapentry != null) {
            skipEntry = false;
            if (mapentry.key == NULL_MASK) {
               buf.append("null");
               if (aflag) {
                  buf.append(mapentry.key.toString());
               }
            } else {
               buf.append(mapentry.key.toString());
            }

            buf.append('=');

            if (mapentry.value == null) {
               buf.append("null");
               if (aflag) {
                  buf.append(mapentry.value.toString());
               }
            } else {
               buf.append(mapentry.value.toString());
            }

            buf.append(',');
            mapentry = mapentry.next;
         }
      }

      buf.setCharAt(buf.length() - 1, '}');
      return buf.toString();
   }

   public int hashCode() {
      return this.hash;
   }

   /**
    * Different key-hash XORs or sizes rule out equal maps cheaply. Then each entry is looked up in
    * the other map's bucket for its stored hash; a missing key or unequal value returns false.
    * Values match when identical or when this value's equals accepts the other, so two null values
    * match.
    */
   public boolean equals(Object object) {
      boolean apr8 = ObjectHashMap.debugFlag != 0;

      if (object == null || !(object instanceof ObjectHashMap)) {
         return false;
      }

      if (this == object) {
         return true;
      }

      ObjectHashMap hashmap = (ObjectHashMap) object;

      if (this.hash != hashmap.hash || this.size != hashmap.size) {
         return false;
      }

      boolean skipBucket = apr8;
      for (int i = 0; skipBucket || i < this.table.length; i++) {
         skipBucket = false;
         HashEntry mapentry = this.table[i];

         boolean skipEntry = apr8;
         while (skipEntry || mapentry != null) {
            skipEntry = false;
            int j = hashmap.indexFor(mapentry.hash);

            boolean skipMatch = apr8;
            for (HashEntry mapentry1 = hashmap.table[j]; ; mapentry1 = mapentry1.next) {
               if (!skipMatch && mapentry1 == null) {
                  return false;
               }
               skipMatch = false;
               if (mapentry.hash == mapentry1.hash && (mapentry.key == mapentry1.key || mapentry.key.equals(mapentry1.key))) {
                  if (mapentry.value != mapentry1.value || apr8) {
                     if (mapentry.value == null || !mapentry.value.equals(mapentry1.value) || apr8) {
                        return false;
                     }
                  }
                  break;
               }
            }

            mapentry = mapentry.next;
         }
      }

      return true;
   }

   /**
    * Both this method and getHeader return a new NodeIterator over this map starting at position
    * 0.
    */
   public EntryIterator getRoot() {
      return new NodeIterator(this, 0);
   }

   public ExtendedIterator getHeader() {
      return new NodeIterator(this, 0);
   }

   /**
    * Package-level bridges that give NodeIterator the private traversal and unmasking helpers.
    */
   static HashEntry firstEntryOf(ObjectHashMap hashmap) {
      return hashmap.firstEntry();
   }

   static Object unmaskOf(ObjectHashMap hashmap, Object object) {
      return hashmap.unmaskNull(object);
   }

   static HashEntry nextEntryOf(ObjectHashMap hashmap, HashEntry mapentry) {
      return hashmap.nextEntry(mapentry);
   }

   static int indexOf(ObjectHashMap hashmap, int i) {
      return hashmap.indexFor(i);
   }


   }
