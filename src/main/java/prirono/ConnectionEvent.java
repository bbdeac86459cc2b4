/*
 * Base for connection statistics records that serialize themselves. handle writes a type tag, a
 * 4-byte length slot, the end time, two flags and three strings into a GrowableByteBuffer, then
 * fills in the slot.
 */
package prirono;

public abstract class ConnectionEvent implements Serializable{
  private long startTime,elapsed;
  public boolean isServer,isConnect;
  public String messageId,sessionId,channelId;
  
  public String toString(){
    return "StatMsg:time="+startTime+",server="+isServer+",connect="+isConnect+",ID="+messageId+",session="+sessionId+",channel="+channelId;
  }
  
  public int handle(GrowableByteBuffer buffer){
    int bytesWritten=0;
    bytesWritten+=buffer.writeShort(getType());
    // position of the length field, filled in after the body is written
    int lpos=buffer.size();
    bytesWritten+=buffer.writeInt(0);
    bytesWritten+=buffer.writeLong(getEndTime());
    bytesWritten+=buffer.writeBoolean(isServer);
    bytesWritten+=buffer.writeBoolean(isConnect);
    bytesWritten+=buffer.writeString(messageId);
    bytesWritten+=buffer.writeString(sessionId);
    bytesWritten+=buffer.writeString(channelId);
    // bytesWritten is the sum of the counts returned by every write above, including the type
    // short and the placeholder itself.
    buffer.setIntAt(lpos,bytesWritten);
    return 0;
  }
  
  public short getType(){
    return 7;
  }
  
  public int getLevel(){
    return 15;
  }
  
  /**
   * startTime plus the value last stored through setTimestamp.
   */
  public long getEndTime(){
    return startTime+elapsed;
  }
  
  public void setTimestamp(long time){
    elapsed=time;
  }
}
