package prirono;

/** Holds the state for a session requested from a program. */
public class ProgramSession extends AbstractSession {

    /** Underlying connection. */
    private Connection transport;

    /** Connection characteristics. */
    private LimitsConfig sessionInfo;

    /** Connection characteristics. */
    private LimitsConfig peerInfo;

    /** Connection characteristics. */
    private ConnectionState codecInfo;

    /** Connection characteristics. */
    private SocketProvider transportInfo;

    /** The sink. */
    private ComposedLink sink;

    private Marker4 sourceRef;

    /** The name of the program for this service. */
    private String programName;

    private String label;

    /** Supplies the codec of this session. */
    private HandleProvider holder;

    /** Service group identity. */
    private String groupName;

    /** Service version identity. */
    private String versionName;

    /** Service platform type id. */
    private String destinationId;

    private ConfigHolder eventQueue;

    private ProxyResolver proxyResolver;

    /** Construct from a minimal set of session attributes. */
    public ProgramSession(
        Connection transport,
        LimitsConfig sessionInfo,
        LimitsConfig peerInfo,
        ConnectionState codecInfo,
        SocketProvider transportInfo,
        ComposedLink sink,
        ConfigNode program,
        String label,
        Marker4 sourceRef,
        String programName,
        HandleProvider holder,
        String groupName,
        String versionName,
        String destinationId,
        ProxyResolver proxyResolver) {

        super(program);
        boolean flag = debugFlag;
        this.transport = transport;
        this.sessionInfo = sessionInfo;
        this.peerInfo = peerInfo;
        this.codecInfo = codecInfo;
        this.transportInfo = transportInfo;
        this.sink = sink;
        this.sourceRef = sourceRef;
        // A null program name becomes the fixed placeholder so getProgramName never returns null.
        this.programName = programName != null ? programName : "NOPROGRAM";
        this.label = label;
        this.holder = holder;
        eventQueue = new ConfigHolder();
        // The session is registered as the queue's handler before its other fields are assigned.
        eventQueue.setHandler(this);
        // A null group falls back to the program's Group setting; an explicit group skips the
        // lookup.
        this.groupName = groupName!=null ? groupName : program.decode("Group", "INT");
        // Version and dstid settings on the program take priority; the argument, or a placeholder,
        // is only their default.
        this.versionName = program.decode("Version", versionName!=null ? versionName : "NOVER");
        this.destinationId = program.decode("dstid", destinationId!=null ? destinationId : "NOID");
        this.proxyResolver = proxyResolver;
        if (flag) {
            Waiter.debugFlag = !Waiter.debugFlag;
        }
    }

    /** Retrieves the transport object. */
    public SocketProvider getTransport() {
        return transportInfo;
    }


    /** Retrieves the sink object. */
    public ComposedLink getSink() {
        return sink;
    }


    /** Returns the program name, or "NOPROGRAM" if none was given. */
    public String getProgramName() {
        return programName;
    }


    /** Identifies a facility for encoding and decoding
      * messages suitable for shipping over a byte stream. */
    public Selectable getCodec() {
        // The codec is read from the holder on every call, so it follows changes the holder makes.
        return holder.getHandle();
    }


    public String getGroup() {
        return groupName;
    }


    public String getVersion() {
        return versionName;
    }


    public String getDestinationId() {
        return destinationId;
    }
}
