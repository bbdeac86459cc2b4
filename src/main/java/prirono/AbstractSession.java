package prirono;

/** Base class for Session objects.
  * Contains information essential to a connection.
  */
public abstract class AbstractSession implements Marker4, Marker7 {

    /**
     * Instance-private and not read by any method shown here.
     */
    private IdentitySet lock = new IdentitySet();

    public static boolean debugFlag;

    /** The local program node associated with this
      * object. */
    protected ConfigNode program;

    /** Constructor taking host program info. */
    protected AbstractSession(ConfigNode program) {
        // May be null here; ProgramSession later calls getSetting on it, so a session built
        // through that subclass needs a non-null node.
        this.program = program;
    }

    /** Retrieves the transport of this session. */
    public abstract SocketProvider getTransport();

    /** Identifies the object associated with the
      * networking sink layer of this session. */
    public abstract ComposedLink getSink();

    /** Identifies a facility for encoding and decoding
      * messages suitable for shipping over a byte stream. */
    public abstract Selectable getCodec();

    /** Retrieves the node associated with this object. */
    public ConfigNode getProgram() {
        return program;
    }

    /** The group associated with this program. */
    public abstract String getGroup();

    /** The name we go by. */
    public abstract String getProgramName();

    /** The version we go by. */
    public abstract String getVersion();

    /** The name of our destination. */
    public abstract String getDestinationId();

}
