/*
 * Abstract byte-buffer contract with position, limit, capacity, flip and clear, whose mutators
 * return the buffer for chaining.
 */
package prirono;

abstract public class NioBuffer {

  public abstract NioBuffer setPosition(int p);

  public abstract int limit();

  public abstract byte get(int position);

  public abstract NioBuffer put(byte[] buffer, int offset, int length);

  public NioBuffer put(byte[] array) {
    // Puts the whole array from offset 0; a null array throws NullPointerException.
    return put(array, 0, array.length);
  }

  public abstract NioBuffer putBuffer(NioBuffer b);

  public abstract byte[] array();

  public abstract int position();

  public abstract int capacity();

  public abstract boolean hasArray();

  public abstract int remaining();

  public abstract NioBuffer setLimit(int newLimit);

  public abstract boolean isReadOnly();

  public abstract NioBuffer flip();

  public abstract NioBuffer clear();

  public String toString() {
      StringBuffer sb = new StringBuffer("NIOBB(cap.");
      // Reports array().length as the capacity rather than calling capacity().
      sb.append(array().length).append(", pos.").append(position()).append(", lim.")
              .append(limit()).append(")");
      return sb.toString();
  }

}
