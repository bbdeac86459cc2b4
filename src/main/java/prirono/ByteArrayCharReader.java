package prirono;

/**
 * Reads chars straight from a byte array, one char per byte.
 */
public final class ByteArrayCharReader extends JavaLexer {
  /** Underlying byte array */
  private final byte[] bytes;
  /** Current position in byte array */
  private int position;

  public ByteArrayCharReader (ConfigSource out, byte[] bytes)
  throws ParseException2
  {
    super(out);
    this.bytes = bytes;
    this.position = 0;
    begin();
  }

  /**
   * Read next byte in buffer and return as char.
   */
  protected char readChar ()
  {
      // Past the end it returns 0xffff as the end marker. The position is not advanced, so later
      // calls keep returning it.
      if (position >= bytes.length) {
          return (char) 0xffff;
      }

      // The mask makes the byte unsigned, so 0x80 becomes 128 and not a negative char.
      return (char)(0xff & bytes[position++]);
  }
}
