/*
 * Describes a client by log id, id, type, version, endpoint and count, and writes itself into a
 * GrowableByteBuffer as a type-tagged, length-prefixed record. handle writes a zero length,
 * remembers where that int sits, writes the fields, then overwrites the placeholder with the
 * summed byte counts.
 */
package prirono;

public class ClientInfo implements Serializable {

  public final long logId;

  public final String id;

  public final String type;

  public final String version;

  public SocketEndpoint address = SocketEndpoint.ANY_ENDPOINT;

  public long count = 0;

  public ClientInfo(long logID, String name, String type, String version) {
    this.logId = logID;
    this.id = name;
    this.type = type;
    this.version = version;
  }

  public String toString() {
    String str = "ClientInfo";
    str += ":" + "logID=" + logId + "," + "ID=" + id + ",ip=" + address + "," + "nr=" + count + ","
        + "type=" + type + "," + "version="
        + version;
    return str;
  } 

  public int handle(GrowableByteBuffer buffer) {
    int msgLength = 0;
    msgLength += buffer.writeShort(getType());
    /* Length placeholder, filled in below */
    msgLength += buffer.writeInt(0);

    // Offset of the last four bytes written, which hold the length placeholder.
    int p = buffer.size() - Integer.SIZE / 8;

    msgLength += buffer.writeLong(logId);
    msgLength += buffer.writeString(id);
    
    msgLength += buffer.writeLong(count);
    msgLength += buffer.writeAll(address);
    msgLength += buffer.writeString(type);
    msgLength += buffer.writeString(version);

    // msgLength also counts the type and length fields, so the stored length covers the header.
    buffer.setIntAt(p, msgLength);

    return msgLength;
  }

  public short getType() {
    return 5;
  }
  
  public int getLevel() {
    return 15;
  }

  public void setTimestamp(long offset) {
    
  }

  public void setAddress(SocketEndpoint address) {
    // Null and the wildcard endpoint are ignored, keeping the previous address.
    if (address != null && !address.equals(SocketEndpoint.ANY_ENDPOINT))
      this.address = address;
  }

  public void setCount(long count) {
    this.count = count;
  }
}
