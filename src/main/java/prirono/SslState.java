package prirono;

/**
 * Handling of ssl close messages.
 */
public class SslState
{
    /**
     * A default instance that ignores close messages.
     */
    public static final SslState DEFAULT = new NoOpSslState();

    /**
     * This counter is never changed within this class.
     */
    public static int closeCount = 0;

    public SslState() {}

    /**
     * Receive a close message.
     * @throws HandshakeException always.
     */
    public void receiveClose() throws HandshakeException
    {
        throw new HandshakeException("Receive a ssl close message.", 1);
    }

    /**
     * Write a close message.
     * @throws HandshakeException always.
     */
    public void writeClose() throws HandshakeException
    {
        throw new HandshakeException("Wrote the ssl close message", 2);
    }
}
