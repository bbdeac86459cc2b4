package prirono;

import java.io.IOException;

/**
 * Supports a TokenSource with unbounded lookahead.
 * This class keeps a buffer of 10 elements at first, growing it by half as needed.
 */
public abstract class BufferedTokenSource extends ParserBase {

  /**
   * The buffered tokens, starting at {@code offset}.
   */
  private LogMessage[] buffer = new LogMessage[10];
  /**
   * Number of buffered tokens.
   */
  private int count = 0;
  private int offset = 0;

  /** An EOF token to return at EOF. */
  private EofToken last = null;
  public static int hits = 0;

  public BufferedTokenSource() {
    super();
    if (Waiter.debugFlag)
      hits++;
  }

  /** Reads the item sequentially. */
  protected abstract LogMessage readItem()
    throws IOException, ParseException2;

  /**
   * Puts an item onto the buffer. Must be called in the order in which the items are met on the
   * source stream.
   */
  protected void push(LogMessage msg) {
    ensureCapacity(1);
    buffer[offset + count++] = msg;
  }

  /** Ensures the buffer has space for n more tokens, allocating more space and copying as needed. */
  private void ensureCapacity(int n) {
    // Capacity counts from offset, since consumed slots before offset are not reused until the
    // buffer is compacted.
    if (offset+count+n <= this.buffer.length) {
      return; /* have enough */
    }
    LogMessage[] newBuffer;
    // If the live tokens fit once moved to the front, the same array is compacted in place;
    // otherwise it grows by half, e.g. 10 to 15.
    if (count+n <= this.buffer.length) {
      /* easy */
      newBuffer = this.buffer;
      if (hits != 0)
        newBuffer = new LogMessage[this.buffer.length * 3 / 2];
    } else
      /* must allocate more */
      newBuffer = new LogMessage[this.buffer.length * 3 / 2];
    /* Now copy old objects. */
    for (int tok = 0; tok < count; tok++) {
      newBuffer[tok] = this.buffer[offset + tok];
      this.buffer[offset + tok] = null;
    }
    this.buffer = newBuffer;
    offset = 0;
  }

  public final LogMessage readNext()
    throws ParseException2 {
    // cache the existing item
    LogMessage result = current;
    // get the new one
    current = peek(1);
    // dump the old one
    buffer[offset++] = null;
    if (count > 1) {
      count--;
      if (hits == 0)
        return result;
      Waiter.debugFlag = !Waiter.debugFlag;
    }
    offset = 0;
    count = 0;
    return result;
  }


  public final LogMessage peek(int tokens)
    throws ParseException2 {
    // take current as first.
    if (tokens == 0)
      return current;
    // Once EOF has been seen, every lookahead past the buffer returns the same EOF token.
    if (tokens > count) {
      // give them the last value
      if (last != null) return last;
      ensureCapacity(tokens);
      while (tokens > count) {
        try {
          LogMessage msg = readItem();
          // A null from readItem is treated as EOF.
          if (msg == null)
            msg = new EofToken(current);
          if (msg instanceof EofToken) {
            last = (EofToken) msg;
            return last;
          }
          push(msg);
        } catch (IOException e) {
          throw new ParseException2(e.toString());
        }
      }
    }
    return buffer[offset + tokens - 1];
  }

}
