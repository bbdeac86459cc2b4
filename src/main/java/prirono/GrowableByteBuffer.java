package prirono;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Provides a buffer which grows as it is filled with stuff that can be
 * extracted from it.
 *
 */
public final class GrowableByteBuffer implements Tagged, ByteSink, Marker6 {

  /** The data of this buffer.  Any true data starts at offset 0. */
  private byte[] data;
  /** Size in bytes of the valid portion of the data. */
  private int length = 0;
  private int mark = 0;
  private int flags = 0;
  public static int hits = 0;

  /**
   * Constructs a new, empty GrowableByteBuffer.
   */
  public GrowableByteBuffer() {
    data = new byte[8];
  }

  /**
   * Constructs a new, empty GrowableByteBuffer with a given starting capacity.
   * (The GrowableByteBuffer will resize if it must.)
   *
   * @param initiallyAllocated the starting capacity.
   */
  public GrowableByteBuffer(int initiallyAllocated) {
    data = new byte[initiallyAllocated];
  }

  /**
   * Constructs a new GrowableByteBuffer that contains the data in bytes.
   *
   * @param bytes the data.
   */
  public GrowableByteBuffer(byte[] bytes) {
    data = new byte[bytes.length];
    System.arraycopy(bytes, 0, data, 0, bytes.length);
    length = bytes.length;
  }

  /**
   * Resets the content of this buffer.
   */
  public void reset() {
    length = 0;
    mark = 0;
    flags = 0;
  }

  /**
   * Returns the size of the byte array.
   *
   * @return the number of bytes in this buffer.
   */
  public int size() {
    return length;
  }

  /** Writes a boolean as a byte. */
  public int writeBoolean(boolean f) {
    return writeByte(f ? 1 : 0);
  }

  /** Writes a boolean */
  public int writeFlag(boolean f) {
    return writeBoolean(f);
  }

  /** Writes one byte to to the given index in the buffer. */
  public int setByteAt(int idx, byte value) {
    // Only bytes already written can be overwritten; the length is not changed.
    if (idx >= this.length)
      Assert.ensure(false, "{%]9eE");
    data[idx] = value;
    return 1;
  }

  /** Writes one byte as an int. */
  public int writeByte(int value) {
    ensureCapacity(1);
    data[length++] = (byte) value;
    return 1;
  }

  /** Writes one byte */
  public int write(byte value) {
    return writeByte(value);
  }

  /** Writes an array of bytes */
  public int write(byte[] buffer)
  {
    ensureCapacity(buffer.length);
    System.arraycopy(buffer, 0, data, length, buffer.length);
    length += buffer.length;
    return buffer.length;
  }

  /** Writes length bytes beginning at off. */
  public int write(byte[] buffer, int off, int length)
  {
    ensureCapacity(length);
    System.arraycopy(buffer, off, data, this.length, length);
    this.length += length;
    return length;
  }

  /** Writes a 32-bit integer as 4 bytes. */
  public int writeInt(int value) {
    ensureCapacity(4);
    CodecUtil.writeInt(data, length, value);
    length += 4;
    return 4;
  }

  /** Writes a 16-bit integer as 2 bytes. */
  public int writeShort(int value) {
    ensureCapacity(2);
    CodecUtil.writeShort(data, length, value);
    length += 2;
    return 2;
  }

  /** Writes a 64-bit integer as 8 bytes. */
  public int writeLong(long value) {
    ensureCapacity(8);
    CodecUtil.writeLong(data, length, value);
    length += 8;
    return 8;
  }

  /** Writes 4 bytes at idx for the given 32-bit number.
   * Requires that idx<length. Does not change the length of the buffer.
   */
  public int setIntAt(int idx, int value) {
    // Only checks the first index, so idx must be at most length - 4 for all four bytes to fall in
    // the written part.
    if (idx >= length)
      Assert.ensure(false, "{%]9eE");
    CodecUtil.writeInt(data, idx, value);
    return 4;
  }

  /** Advances the length by length bytes, leaving their content as it is.  Requires length>=0. */
  public int skip(int length) {
    if (length<0)
      Assert.ensure(false, "{%]Ef9");
    ensureCapacity(length);
    this.length += length;
    return length;
  }

  /** Writes len bytes from str, converting chars to bytes by truncation. */
  public int writeChars(String str, int len) {
    if (len<0)
      Assert.ensure(false, "{%]Ef9");
    ensureCapacity(len);
    for (int i = 0; i < len; ++i)
      data[this.length + i] = (byte) str.charAt(i);
    this.length += len;
    return len;
  }

  /** Writes the length of a string and its chars (4 + str.length, total) */
  public int writeString(String str)
  {
    // Layout is a 4-byte length and then one byte per char; "abc" takes 4 + 3 = 7 bytes.
    int i = writeInt(str.length());
    i+= writeChars(str, str.length());
    return i;
  }

  public int writeText(String str)
  {
    return writeString(str);
  }

  /** Writes the raw address bytes of ep, XORed with 113 if useXor is set. */
  public int writeView(SocketEndpoint ep, boolean useXor)
  {
    if (ep == null) Assert.ensure(false, "{%]x/F");
    byte[] addressBytes = ep.getRawAddress();
    int l = addressBytes.length;
    ensureCapacity(l);
    System.arraycopy(addressBytes, 0,data, this.length, l);
    this.length += l;

    // XORs only the address bytes just appended, starting at the old length.
    if (useXor)
      xorBytes(this.length-l, 113);

    return l;
  }

  public int writeAll(SocketEndpoint ep)
  {
    return writeView(ep, true);
  }

  /**
   * Grows the data array, doubling its size, until buffer more bytes fit.
   *
   * @param buffer the number of bytes to be added
   */
  private void ensureCapacity(int buffer) {
    // Grows even when the bytes would exactly fill the array, so one spare byte always remains
    // after a write.
    if ((length + buffer) < data.length)
      return;
    // Doubles until strictly larger than needed; from 8 bytes holding 6, adding 10 gives 16, then
    // 32.
    int c = Math.max(data.length * 2, 1);
    while (true) {
      // The max with 1 keeps a zero-capacity buffer from doubling forever at 0.
      if (c > length + buffer) {
        byte[] newdata = new byte[c];
        System.arraycopy(data, 0, newdata, 0, length);
        data = newdata;
        return;
      }
      c *= 2;
    }
  }

  /**
   * Returns a byte[] containing the valid portion of the buffer.
   */
  public byte[] toByteArray() {
    byte[] res = new byte[length];
    System.arraycopy(data, 0, res, 0, length);
    return res;
  }

  /**
   * Writes the content of the buffer to another stream.
   *
   * @param os an output stream.
   */
  public void writeTo(OutputStream os)
    throws IOException {
    os.write(data, 0, length);
  }

  /**
   * Writes the content of the buffer to another buffer.
   *
   * @param buffer an output buffer.
   */
  public void copyTo(GrowableByteBuffer buffer) {
    buffer.write(data, 0, length);
  }

  /**
   * Returns the contents of the byte array as a string.
   *
   * @return a string with the content of the internal byte array.
   */
  public String toString() {
    return TextUtil.bytesToString(data, 0, length);
  }

  /**
   * Converts this buffer to a String using the platform's default charset.
   *
   * @return the decoded characters.
   */
  public String asString() {
    return new String(data, 0, length);
  }

  /**
   * Returns a stream over this buffer.
   *
   * @return a ByteSinkStream over this buffer.
   */
  public ByteSinkStream newReader() {
    return new ByteSinkStream(this);
  }

  public boolean equals(Object o) {
    if (o == null)
      return false;
    if (o instanceof GrowableByteBuffer) { /* easy */
      GrowableByteBuffer other = (GrowableByteBuffer)o;
      // Compares only the valid portion; spare capacity beyond length does not affect equality.
      if (length != other.length
          || !ArrayUtils.equalsPrefix(data, other.data, length))
        return false;
      return true;
    } else if (o instanceof byte[]) {
      byte[] other = (byte[])o;
      if (length != other.length
          || !ArrayUtils.equalsPrefix(data, other, length))
        return false;
    } else {
      return false;
    }
    return true;
  }

  public int hashCode() {
    return CodecUtil.hashRange(data, 0, length);
  }

  public int hashRange(int start, int len) {
    // Clips the range to the valid bytes; start must be within 0..length.
    return CodecUtil.hashRange(data, start, Math.min(length-start, len));
  }

  private void xorBytes(int bytePos,int b)
  {
    for (int i=bytePos;i<length;i++)
    {
      data[i]^=b;
    }
  }
}
