/*
 * Serializable message holding a version and a raw payload, written by handle as type, length,
 * time, version, payload length and payload bytes; getTime adds the setTimestamp offset to
 * baseTime.
 */
package prirono;

public abstract class ByteMessage implements Serializable {

  public int version;

  public byte[] payload;
  
  private long timeOffset;

  private long baseTime;

  public ByteMessage() {
  }

  public int getLevel() {
    return 15;
  }
  
  /** Override to define message types. */
  public short getType() {
    return 9;
  }

  public void setTimestamp(long offset) {
    timeOffset = offset;
  }

  public long getTime() {
    return baseTime + timeOffset;
  }

  public int handle(GrowableByteBuffer buffer) {
    int ptr = 0;

    ptr += buffer.writeShort(getType());

    // The length field is a fixed 22 plus the payload length, so a 10-byte payload records 32.
    ptr += buffer.writeInt(0 + 22 + payload.length);
    ptr += buffer.writeLong(getTime());
    ptr += buffer.writeInt(version);
    ptr += buffer.writeInt(payload.length);
    ptr += buffer.write(payload);
    
    return ptr;
  }

  public String toString() {
      return "ByteMsg:Version="+version+",msg="+new String(payload);
  }

}
