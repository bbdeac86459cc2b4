package prirono;

import java.io.IOException;

/**
 * Sends the records of one log channel to the log servers of FormatUtil.getLogServers. Records are
 * collected behind a ClientInfo record; run() frames each batch gzipped with PacketTransfer and
 * posts it with LogUploader, going on to the next server when a post fails. What could not be sent
 * is kept, at most as many records as LogInstance queues under its rate limit.
 * With server levels, the reply is read as "maxlevel=N,message=level,...".
 */
public class ServerLogSender extends Launcher implements LogRecordSink {

    /** Milliseconds between posts, unless a flush is asked for earlier. */
    static final int SEND_INTERVAL = 10000;

    private final LogInstance owner;
    private final short channel;
    private final boolean clientMode;
    private final boolean useServerLevels;
    private final AbstractSession session;
    private final ClientInfo info;
    /** Records not yet framed; guarded by this object, like the fields below. */
    private final GrowableByteBuffer records = new GrowableByteBuffer();
    private int recordCount = 0;
    /** Framed batches that have not been sent yet. Only run() uses these two. */
    private final GrowableByteBuffer unsent = new GrowableByteBuffer();
    private long unsentCount = 0;
    private boolean flushRequested = false;
    private boolean stopped = false;

    public ServerLogSender(LogInstance owner, short channel, long logId, boolean clientMode,
                           boolean useServerLevels, AbstractSession session) {
        super(FormatUtil.typeName(channel) + " ServerLogSender");
        this.owner = owner;
        this.channel = channel;
        this.clientMode = clientMode;
        this.useServerLevels = useServerLevels;
        this.session = session;
        this.info = new ClientInfo(logId, session.getDestinationId(), session.getProgramName(), session.getVersion());
    }

    public synchronized void handle(Serializable record) {
        if (stopped)
            return;
        // Each batch starts with the client's identity.
        if (recordCount == 0)
            info.handle(records);
        record.handle(records);
        recordCount++;
    }

    /** Asks for the buffered records to be posted now. */
    public synchronized void open() {
        flushRequested = true;
        signalAll();
    }

    /** Posts what is buffered, then ends the sender; waits at most one post for it. */
    public void close() {
        synchronized (this) {
            if (stopped)
                return;
            stopped = true;
            signalAll();
        }
        awaitMillis(SEND_INTERVAL);
    }

    public void run() {
        // The server list is resolved once per run, so servers configured later are not used.
        Url[] servers = FormatUtil.getLogServers(channel, clientMode, session);
        int server = 0, failed = 0;
        boolean more = true;
        while (more) {
            synchronized (this) {
                if (!stopped && !flushRequested)
                    awaitFor(SEND_INTERVAL);
                // The flush request is consumed whether or not the wait happened.
                flushRequested = false;
                // After stop, this pass still frames and posts what is buffered before the loop
                // ends.
                more = !stopped;
                if (recordCount != 0) {
                    // Framing happens under the lock, so handle cannot append mid-batch. The next
                    // record then starts a new ClientInfo header.
                    PacketTransfer.transfer(unsent, records, (byte)1);
                    unsentCount += recordCount;
                    // The count goes up once per framed batch, not once per record.
                    info.setCount(info.count + 1);
                    records.reset();
                    recordCount = 0;
                }
            }
            // Same bound as LogInstance.enqueue; a negative rate limit keeps everything.
            long limit = owner.getRateLimit();
            // For example, with a rate limit of 100, the unsent batches are dropped once more than
            // 4000 records are waiting.
            if (limit >= 0 && unsentCount > limit * 40) {
                unsent.reset();
                unsentCount = 0;
                owner.logRecord(new ProtocolError(1));
            }
            // With no servers, batches keep accumulating until the rate bound discards them.
            if (unsent.size() == 0 || servers.length == 0)
                continue;
            try {
                GrowableByteBuffer reply = new LogUploader(session, servers[server]).transmit(info, unsent);
                unsent.reset();
                unsentCount = 0;
                if (useServerLevels && reply.size() != 0)
                    applyLevels(reply.asString());
            } catch (IOException e) {
                // The batch stays for the next pass, which goes to the next server; after close
                // that pass follows at once, until each server has failed once.
                server = (server + 1) % servers.length;
                owner.logRecord(new ProtocolError(3, servers[server].toString()));
                // failed is never reset, even after a success, so it counts failures over the
                // sender's whole life.
                more = more || ++failed < servers.length;
            }
        }
    }

    /**
     * "maxlevel" sets the channel's maximum level; every other key is a message whose level
     * limit is set.
     */
    private void applyLevels(String reply) {
        ObjectHashMap levels;
        try {
            levels = AttributeParser.parseParams(reply);
        } catch (ParseException2 e) {
            LogFacade.log(e, "unreadable log server reply: " + reply, 10, "ServerLogSender");
            return;
        }
        int maxLevel = AttributeParser.getIntOr(levels, "maxlevel", -1);
        // maxlevel is removed first, so the loop below sees only message keys.
        levels.remove("maxlevel");
        if (maxLevel != -1 && owner.getLevelLimit(maxLevel) != maxLevel)
            owner.logRecord(new ProtocolError(8, String.valueOf(maxLevel)));
        Object[] marks = levels.toArray();
        for (int i = 0; i < marks.length; i++)
            owner.setLevelLimit((String)marks[i], AttributeParser.getIntOr(levels, (String)marks[i], 127));
        if (marks.length != 0)
            owner.logRecord(new ProtocolError(9));
    }
}
