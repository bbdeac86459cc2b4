package prirono;

import java.util.NoSuchElementException;

/**
 * Iterates over the contents of a ObjectHashMap.
 */
final class NodeIterator implements ExtendedIterator {

  HashEntry next;
  HashEntry previous;
  boolean atStart;
  Object lastKey;
  Object lastValue;
  // index into the next element.
  int index;
  final ObjectHashMap owner;

  public NodeIterator(ObjectHashMap m, int type) {
    owner = m;
    next = null;
    // in case we immediately call current.
    atStart = true;
    lastKey = null;
    lastValue = null;
    index = 0;
    // index into the next element.
    next = ObjectHashMap.firstEntryOf(m);
  }

  /**
   * Before the first next call the entry at index is still unread; afterwards index points at the
   * entry just returned.
   */
  public boolean hasNext() {
    if (atStart)
    {
      if (index < owner.size)
        return true;
      else
        return false;
    } else
    if ((index + 1) < owner.size)
      return true;
    else
      return false;
  }

  /** Gets the next key */
  public Object next() {
    if (atStart) {
      if (index >= owner.size)
        throw new NoSuchElementException();
      atStart = false;
      lastKey = null;
      lastValue = null;
      return ObjectHashMap.unmaskOf(owner, next.key);
    }
    index++;
    previous = next;
    next = ObjectHashMap.nextEntryOf(owner, next);
    if (next == null)
      throw new ParseFailure(); // we have a fault!
    return ObjectHashMap.unmaskOf(owner, next.key);
  }

  /** Advances and returns the value of the new entry. */
  public Object peekValue()
  {
    next();
    return next.value;
  }

  public Object nextValue()
  {
    if (atStart)
      return lastValue;
    else
      return next.value;
  }

  /**
   * Removes the entry at the current position and returns its value.
   */
  public Object current() {
    // Removes the entry last returned by next and sets atStart, so the following next returns the
    // successor without advancing.
    if (atStart)
      return next.value;
    if (next == null) {
      throw new NoSuchElementException();
    }
    /* remember the entry, then unlink it from its bucket */
    atStart = true;
    lastKey = next.key;
    lastValue = next.value;
    // The XOR on hashSeed undoes the same entry's contribution, so removal must also adjust it.
    owner.hash ^= next.hash;
    owner.size--;
    int idx = ObjectHashMap.indexOf(owner, next.hash);
    if (owner.table[idx] == next) {
      owner.table[idx] = next.next;
      next = ObjectHashMap.nextEntryOf(owner, next);
    } else {
      // Without a previous entry, walks the bucket to find the predecessor; reaching the end means
      // the map is inconsistent.
      if (previous == null) {
        previous = owner.table[idx];
        while (true) {
          if (previous.next == next)
            break;
          previous = previous.next;
          if (previous == null)
            throw new ParseFailure(); // we have a fault!
        }
      }
      previous.next = next.next;
      next = ObjectHashMap.nextEntryOf(owner, next);
    }
    return lastValue;
  }
}
