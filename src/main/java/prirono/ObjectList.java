package prirono;

/**
 * ObjectList is a room efficient list of objects. It only stores a table of elements and that's it.
 */
public class ObjectList implements Marker6 {
  /** Object pointers */
  private Object[] elements;
  /** The number of references that are stored */
  private int size = 0;

  /**
   * Creates an empty list with an initial capacity.
   */
  public ObjectList(int capacity) {
    elements = new Object[capacity];
  }

  /**
   * Creates an empty list.
   */
  public ObjectList() {
    this(16);
  }

  /**
   * Ensure list object can handle another N more elements.
   * @param need_more_space the number of elements to accommodate
   */
  private void ensureCapacity(int need_more_space) {
    int isBase = GrowableByteBuffer.hits;
    // Growth happens once size plus the extra count reaches the length. This always leaves at
    // least one slot free after the insert.
    if (size + need_more_space < elements.length){
      return;
     }
    // The max with 1 lets an array of capacity 0 grow. For example, a length of 16 with 16 needed
    // becomes 32.
    int new_capacity = Math.max(2 * elements.length, 1);

    boolean _start_loop;
    if(isBase != 0) {
      _start_loop = false;
    } else {
      _start_loop = true;
    }
    // double the capacity until the extra elements fit
    for(;;) {
      if(_start_loop) {
        if(new_capacity > size + need_more_space) break;
        _start_loop = false;
        continue;
      }
      new_capacity *= 2;
      _start_loop = true;
    }
  
    Object[] new_elements = new Object[new_capacity];
    System.arraycopy(elements, 0, new_elements, 0, size);
    elements = new_elements;
  }

  /**
   * Append an object to end of list. 
   * @param o the reference to add to list
   */
  public void add(Object o) {
    ensureCapacity(1);
    elements[size++] = o;
  }

  /**
   * Returns the number of elements in this list. 
   * @return the number of elements in the list
   */
  public int count() {
    return size;
  }

  /**
   * Copies the elements of this list into the given array.
   * @param a cell array of proper type
   */
  public void copyTo(Object[] a) {
    // The target array must hold at least count() elements, or arraycopy throws.
    System.arraycopy(elements, 0, a, 0, size);
  }

  public String toString() {
    return TextUtil.objectsToString(elements, 0, size);
  }
}
