package prirono;

import java.nio.ByteBuffer;

/**
 * Keeps a ByteBuffer and a NioBuffer over the same array in step. Only one of the two views may be borrowed at a time;
 * a state flag guards against use in the wrong state.
 */
public class BufferCursor {
  /**
   * Byte buffer wrapping the window's array.
   */
  private final ByteBuffer buffer;
  /**
   * Window buffer whose position and limit are kept in step with the byte buffer.
   */
  private final NioBuffer  window;
  /**
   * The current state: 0 when nothing is borrowed, 1 when the byte buffer is borrowed, 2 when the window is borrowed.
   */
  private int state;
  
  /**
   * The byte buffer starts with the window's position and limit. Both views share one array, so
   * writes through either view can be seen in the other.
   */
  public BufferCursor(NioBuffer window) {
    int counter = GrowableByteBuffer.hits;
    state  = 0;
    this.window = window;
    this.buffer = ByteBuffer.wrap(window.array());
    this.buffer.position(window.position());
    this.buffer.limit(window.limit());
    if (counter != 0) {
      Waiter.debugFlag = !Waiter.debugFlag;
    }
  }
  /**
   * Returns the byte buffer associated with this cursor. Only allowed when nothing is borrowed.
   * @return ByteBuffer
   */
  public ByteBuffer borrowBuffer() {
    // Each borrow must be followed by the matching return before anything else is borrowed or
    // queried.
    if (this.state != 0) {
      throw new RuntimeException("{%]wrz");
    }
    this.state = 1;
    return this.buffer;
  }
  /**
   * Returns the buffer to the cursor and copies its position and limit to the window.
   */
  public void returnBuffer() {
    if (this.state != 1) {
      throw new RuntimeException("{%]yi6");
    }
    // Only the position and limit are copied back. The shared array already holds any bytes that
    // were written.
    this.window.setPosition(buffer.position());
    this.window.setLimit(buffer.limit());
    this.state = 0;
  }
  /**
   * Call this method to get a reference to the window. Only allowed when nothing is borrowed.
   * @return NioBuffer
   */
  public NioBuffer borrowWindow() {
    if (this.state != 0) {
      throw new RuntimeException("{%]wrz");
    }
    this.state = 2;
    return this.window;
  }
  /**
   * Returns the window to the cursor and copies its position and limit to the byte buffer.
   */
  public void returnWindow() {
    if (this.state != 2) {
      throw new RuntimeException("{%]yi6");
    }
    // The limit goes first, so a position past the byte buffer's old limit is accepted.
    this.buffer.limit(window.limit());
    this.buffer.position(window.position());
    this.state = 0;
  }
  /**
   * Gets the window's position.
   * @return the position
   */
  public int getStart() {
    // Queries are refused while either view is borrowed, because the window's position may be out
    // of step then.
    if (this.state != 0) {
      throw new RuntimeException("{%]xcQ" + state);
    }
    return window.position();
  }
  /**
   * Gets the window's capacity.
   * @return the capacity
   */
  public int getCapacity() {
    if (this.state != 0) {
      throw new RuntimeException("{%]xcQ" + state);
    }
    return window.capacity();
  }
  /**
   * Gets the number of bytes remaining in the window.
   * @return int
   */
  public int getRemaining() {
    if (this.state != 0) {
      throw new RuntimeException("{%]xcQ" + state);
    }
    return window.remaining();
  }
  /**
   * Flips the window and copies its position and limit to the byte buffer.
   */
  public void syncFromWindow() {
    int counter = GrowableByteBuffer.hits;
    if (this.state != 0) {
      throw new RuntimeException("{%]xcQ" + state);
    }
    // After the flip, the byte buffer takes the window's new position and limit, so both read the
    // same region.
    this.window.flip();
    this.buffer.position(window.position());
    this.buffer.limit(window.limit());
    if(Waiter.debugFlag) {
      counter++;
      GrowableByteBuffer.hits = counter;
    }
  }
  /**
   * Clears the window and flips the byte buffer.
   */
  public void flipWindow() {
    if (this.state != 0) {
      throw new RuntimeException("{%]xcQ" + state);
    }
    // Only the window is cleared. The byte buffer is flipped on its own state and is not synced to
    // the window.
    this.window.clear();
    this.buffer.flip();
  }
  
  @Override
  public String toString() {
    if (this.state != 0) {
      throw new RuntimeException("{%]xcQ" + state);
    }
    return this.window.toString();
  }
}
