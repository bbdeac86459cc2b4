/*
 * Append-only list of primitive longs backed by an array that doubles when full.
 */
package prirono;

public final class LongList implements Marker6 {
   private long[] elements;

   private int size = 0;

   public LongList(int initialCapacity) {
      elements = new long[initialCapacity];
   }

   public LongList() {
      this(64);
   }

   private void grow() {
       if (size == elements.length) {
            // Doubles with a floor of 1, so a list built with capacity 0 grows to 1, then 2, 4 and
            // so on.
            long[] newElements = new long[Math.max(elements.length * 2, 1)];
            System.arraycopy(elements, 0, newElements, 0, size);
            elements = newElements;
        }
   }

   public void add(long element) {
      grow();
      elements[size++] = element;
   }

   /**
    * Copies exactly size elements into a new array, so later adds don't change the result.
    */
   public long[] toArray() {
      long[] result = new long[size];
      System.arraycopy(elements, 0, result, 0, size);
      return result;
   }
}
