package prirono;

/**
 * The project's own interface, distinct from java.io.Serializable.
 */
public interface Serializable {
    short getType();
    public int getCounter();
    public void setTimestamp(long timestamp);
    public int handle(GrowableByteBuffer buffer);
}
