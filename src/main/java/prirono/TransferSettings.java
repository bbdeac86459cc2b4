package prirono;

/** A collection of values used in transfer of content data.
  */
final class TransferSettings {

    /** The session these settings belong to. */
    public AbstractSession session;

    /** The list of peers we can try and reconnect to. */
    public Url[] peers = new Url[0];
    /** The last peer we connected to. */
    public Url activePeer = null;
    /**
     * Set by the connection code; false until a peer link is made.
     */
    public boolean connected = false;

    /** The connect timeout in milliseconds. */
    public final int connectTimeoutMs = 5000;
    /** The read timeout in milliseconds. */
    public final int readTimeoutMs = 60000;
    /** The max number of consecutive reconnect retries. */
    public final int maxRetries = 100;
    /** Time to wait between reconnects. */
    public final int retryDelayMs = 750;
    /** Max age for inbound peers list. */
    public int maxAgeMs = 3600*1000; // 1 hour
    /** Number of consecutive reconnect failures. */
    public int failureCount = 0;
    /** Diagnostics label. */
    public String label = "";

    /** Remember this many inbound peer requests. */
    public final IntCounter inboundCache =
        new IntCounter(5000);

    public final SwitchState outboundQueue =
        new SwitchState(false);

    /** Time of creation. */
    public final long createdAt = Diagnostics.currentTime();
    /** Clock started at the time of creation. */
    public final LongCounter clock =
        new LongCounter(createdAt);
    /**
     * Zero until the first recorded activity, so it can be told apart from createdAt.
     */
    public long lastActivity = 0L;
    /** For tracking outbound requests. */
    public final IntCounter outboundCache =
        new IntCounter(100);

    /** Size of buffer for storing parsed block content. */
    public final int bufferSize = 1024*1024/8;


    /**
     * The constructor toggles CodedException.enabled only while Waiter.debug is set; the flag is
     * read before the test, so the write is always the inverse of its value at entry.
     */
    TransferSettings() {
        boolean flag = CodedException.enabled;
        if (Waiter.debugFlag) {
            CodedException.enabled = !flag;
        }
    }
}
