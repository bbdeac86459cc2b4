/*
 * Map whose entries expire a fixed time after being stamped, keeping a circular doubly linked list
 * of CacheEntry objects in age order beside an ObjectHashMap from key to entry. head is the oldest
 * entry and head.next the newest, so following prev from head walks from older to newer. put
 * restamps an entry unless fixedExpiry is set and evicts up to two stale entries; size, toArray,
 * getValues and the cursors first evict every expired one.
 */
package prirono;

public class TimedCache implements ReplyBundle {

  private final ObjectHashMap map;
  private final long timeout;
  private final boolean fixedExpiry;
  private CacheEntry head;

  public TimedCache(int capacity,long timeoutMs,boolean fixedExpiry) {
    this.map = new ObjectHashMap(capacity);
    this.timeout = timeoutMs;
    this.fixedExpiry = fixedExpiry;
  }

  public TimedCache(long timeoutMs, boolean fixedExpiry) { this(17, timeoutMs, fixedExpiry); }

  /**
   * Removes entry from the ring; if it was head, head moves to the next-newer entry. Returns false
   * only when entry was the sole element and the ring is now empty.
   */
  private boolean unlink(CacheEntry entry) {
    if (this.head == entry) {
      if (entry == entry.prev) {
        this.head = null;
        return false; }
      this.head = entry.prev; }	 entry.next.prev = entry.prev; entry.prev.next = entry.next;
     return true;
  }

  /**
   * Places entry just after head, the newest position; in an empty ring it becomes head, pointing
   * at itself both ways.
   */
  private void linkHead(CacheEntry entry) {
    if (this.head == null) {
      this.head = entry;
      entry.prev = entry;
      entry.next = entry; return; }
    entry.prev = this.head;
    entry.next = this.head.next;
    this.head.next.prev = entry;
    this.head.next = entry;
  }

  /**
   * Walks from head, the oldest entry, toward newer ones, removing at most limit expired ones,
   * and stops at the first one still live.
   */
  private void evictExpired(int limit,long now) {
  int debugCount = ObjectHashMap.debugFlag;
    // Entries stamped before now - timeout are expired; e.g. timeout 1000 at now 5000 evicts
    // stamps under 4000, while a stamp of exactly 4000 survives, matching the live test in put.
    long oldest = now - this.timeout;
    CacheEntry entry = this.head;
    if (this.head == null) return;
    while (entry.timestamp < oldest || debugCount != 0) {
      this.map.remove(entry.key);
      this.unlink(entry);
      // entry.prev still points at the next-newer entry after unlink, so the walk continues from
      // there.
      entry = entry.prev;
      if (this.head == null || --limit <= 0) { break; } }
  }

  private void evictNow() { this.evictExpired(this.map.size(), Diagnostics.currentTime()); }

  public Object put(Object key, Object value) {
  int debugCount = ObjectHashMap.debugFlag;
    long now = Diagnostics.currentTime();
  if (value instanceof Marker) LogFacade.logTagged("{%]QvR", 5, "{%]T4H");
    CacheEntry entry = (CacheEntry)this.map.get(key);
    if (entry == null) {
      CacheEntry created = new CacheEntry(key, value, now);
      this.linkHead(created);
      this.map.put(key, created);
      // New keys return null and pay for a bounded eviction of at most two stale entries, which
      // keeps put cheap.
      this.evictExpired(2, now);
      return null; }
    Object previous;
    // A live entry returns its old value; an expired one counts as absent, returns null and is
    // restamped. With fixedExpiry a live entry keeps its original stamp, so rewriting it does not
    // extend its life.
    if (entry.timestamp >= now - this.timeout) {
      previous = entry.value;
      if (!this.fixedExpiry) {
        this.touch(entry, now);
        if (debugCount != 0) { previous = null; this.touch(entry, now); } } }
    else {
      previous = null;
      this.touch(entry, now); }
    this.evictExpired(2, now);
    // The value is replaced inside the existing entry, so the map needs no update.
    entry.value = value;
    Object result = previous;
  if (Waiter.debugFlag) { debugCount++;
  ObjectHashMap.debugFlag = debugCount; } return result;
  }

  private boolean touch(CacheEntry entry,long timestamp) {
    entry.timestamp = timestamp;
    this.unlink(entry);
    this.linkHead(entry);
    return true;
  }

  public int size() {
    this.evictNow();
    return this.map.size();
  }

  public Object[] toArray() {
    this.evictNow();
    return this.map.toArray();
  }

  public Object[] getValues() {
    int debugCount = ObjectHashMap.debugFlag;
    this.evictNow();
    Object[] values = this.map.getValues();
    int index = 0;
    int check = (debugCount) != 0 ? 0 : 1;
    for (;;) {
    if ((check) != 0) {
      if (index >= values.length) { return values; }
      check = 0; }else{
      // The map holds CacheEntry objects, so each slot is unwrapped to its value in place.
      values[index] = ((CacheEntry)values[index]).value; ++index; check = 1; }	 }
  }

  public EntryIterator getRoot() {
    this.evictNow();
    return new PoolCursor(this);
  }

  public ExtendedIterator getHeader() {
    this.evictNow();
    return new PoolCursor(this);
  }

  /**
   * Equality compares only the entry maps, not timeout or fixedExpiry.
   */
  public boolean equals(Object obj) { return obj instanceof TimedCache && this.map.equals(((TimedCache)obj).map); }

  static ObjectHashMap mapOf(TimedCache cache) { return cache.map; }

  static boolean unlinkNode(TimedCache cache,CacheEntry entry) { return cache.unlink(entry); }

}
