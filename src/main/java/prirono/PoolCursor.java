/*
 * Walks a TimedCache's entries through the iterator from its map header and unwraps each
 * CacheEntry to its value; current() also unlinks the entry from the pool.
 */
package prirono;

class PoolCursor implements ExtendedIterator {
  final ExtendedIterator delegate;
	final TimedCache pool;
  
  public PoolCursor(TimedCache pool) {
    this.pool     = pool;
    this.delegate = TimedCache.mapOf(pool).getHeader();
  }

  public Object peekValue() {
  	return ((CacheEntry)this.delegate.peekValue()).value;
  }
  
  public Object nextValue() {
  	return ((CacheEntry)this.delegate.nextValue()).value;
  }

  public boolean hasNext() {
    return this.delegate.hasNext();
  }

  public Object next() {
    return this.delegate.next();
  }

  public Object current() {
    // The entry is read before it is unlinked, so its value is still returned after removal.
    CacheEntry entry = (CacheEntry)this.delegate.nextValue();
 		Object value = entry.value;
    TimedCache.unlinkNode(this.pool,entry);
 		this.delegate.current();
    
    return value;
  } 
}
