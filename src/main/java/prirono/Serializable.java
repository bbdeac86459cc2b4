/*
 * Interface for records with a type, a level and a settable timestamp that handle a
 * GrowableByteBuffer and return an int.
 */
package prirono;

public interface Serializable {
    short getType();
    public int getLevel();
    public void setTimestamp(long timestamp);
    public int handle(GrowableByteBuffer buffer);
}
