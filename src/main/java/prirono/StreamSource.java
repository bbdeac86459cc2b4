/*
 * PollableChannel extended with buffer-based I/O: read, skip, write, flush, transfer into a
 * RingBuffer, plus handshake and connect polling, each reporting progress as int or boolean.
 */
package prirono;

import java.io.IOException;

public interface StreamSource
    extends PollableChannel
{

    public abstract int read(NioBuffer nioBuffer)
        throws IOException;

    public abstract int write(BufferAccess bufferAccess)
        throws IOException;

    public abstract void flush()
        throws IOException;

    public abstract int skip(NioBuffer nioBuffer)
        throws IOException;

    public abstract int transfer(RingBuffer ringBuffer, int i)
        throws IOException;

    public abstract boolean handshake(SocketEndpoint socketEndpoint)
        throws IOException;

    public abstract boolean pollConnect()
        throws IOException;
}
