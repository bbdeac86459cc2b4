package prirono;

/**
 * Identifies the client. It serializes as a type code of 4 followed by a length slot that is
 * patched after writing.
 */
public class ClientHostInfo extends Object
  implements Serializable
{
  private long sequence = 0L;
  private final long timestamp;
  public final String userName;
  public final String hostName;
  public final String machineId;
  public final String programPath;

  public ClientHostInfo(String userName, String hostName, String machineId, String programPath, long timestamp)
  {
    this.userName = userName;
    this.hostName = hostName;
    this.machineId = machineId;
    this.programPath = programPath;
    this.timestamp = timestamp;
  }

  public ClientHostInfo(AbstractSession session)
  {
    this(session.getDestinationId(), session.getProgramName(), FormatUtil.describeSystem(), session.getGroup(), ChannelConfig.getBaseTime());
  }

  public int handle(GrowableByteBuffer buffer)
  {
    int lengthPos = 0;
    // The int placeholder is overwritten with the whole message length, type and length fields
    // included, once all the fields are written.
    int length = buffer.writeShort(getType());
    length += buffer.writeInt(0);
    // The offset is taken right after the placeholder is written, so it points at that
    // placeholder's last four bytes and setIntAt can patch it.
    lengthPos = buffer.size() - 4;
    length += buffer.writeLong(getTime());
    // Field order is fixed as time, machineId, hostName, userName and programPath, and a reader
    // must consume them in the same order.
    length += buffer.writeString(this.machineId);
    length += buffer.writeString(this.hostName);
    length += buffer.writeString(this.userName);
    length += buffer.writeString(this.programPath);
    buffer.setIntAt(lengthPos, length);
    return length;
  }

  public short getType()
  {
    return 4;
  }

  /**
   * The sequence is added to the base timestamp, so records that share a base time still get
   * distinct times.
   */
  public long getTime()
  {
    return this.timestamp + this.sequence;
  }

  /**
   * This sets only the sequence offset. The base timestamp stays as constructed, so getTime
   * returns base plus seq.
   */
  public void setTimestamp(long seq)
  {
    this.sequence = seq;
  }

  public int getLevel()
  {
    return 15;
  }
}
