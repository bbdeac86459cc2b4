package prirono;

/**
 * Read access to a byte buffer and its backing array.
 */
public interface BufferAccess
{
    public int available();
    public boolean isEmpty();
    public byte[] array();
    public int readIndex();
    public boolean isContiguous();
    public long skip( long desiredSkip );
}
