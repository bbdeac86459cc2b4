package prirono;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Identifies what socket to connect or bind to. May contain a port
 * number. The following syntaxes are supported: <ul> <li><b>hostname</b><p>
 * The name of or ip address of the server.<p> <li><b>hostname:port.id</b><p>
 * The name of or ip address of the server and a port number. </ul>
 */
public class SocketEndpoint
  extends Ipv4Util {

    /**
     * <pre>
     * To identify listen endpoints that accept connections in any
     * interface.
     * </pre>
     */
    public static final SocketEndpoint ANY_ENDPOINT =
        new SocketEndpoint(IpAddress.zeroAddress, 0);

    /** A commonly used address. */
    public static final SocketEndpoint LOOPBACK_ENDPOINT =
        new SocketEndpoint(IpAddress.loopback, 0);

    /** Holds an instance of an IP address. */
    private final IpAddress host;

    /** The numeric port number, or 0 if anonymous. */
    private final int port;

    /** A binary representation consisting of address and port. */
    private final byte[] rawAddress;

    /** Textual representation consisting of printable address and port. */
    private final String text;


    /**
     * <pre>
     * Identifies whether the packed port value has bits set above
     * the low 16 bits.
     * </pre>
     */
    public static boolean isPortPresent(int packedPortValue) {
        // Nonzero bits above the low 16 mean the value packs two shorts; example, pack(2, 5) is
        // 0x20005 and counts as present.
        return (packedPortValue & ~0xffff) != 0;
    }


    /**
     * <pre>
     * Formats a packed port value for human consumption.
     * </pre>
     */
    private static String formatEndpoint(int packedPort) {
        if (isPortPresent(packedPort)) {
            // Example: 0x20005 formats as "2.5".
            return "" + unpackHigh(packedPort) + "." + unpackLow(packedPort);
        } else {
            return Integer.toString(packedPort);
        }
    }


    /**
     * <pre>
     * Identify an endpoint address and a suggested port to use.
     * </pre>
     */
    public SocketEndpoint(IpAddress host, int port) {
        this.host = host;
        this.port = port;

        // The text is built once here, so it reflects the port as given, packed form included.
        text = host.text + ":" + formatEndpoint(port);
        // Only the low 16 bits of port are encoded; the high half of a packed port is dropped. The
        // host must have at least four bytes.
        rawAddress = encodeAddress(host.bytes, port);
    }


    /**
     * <pre>
     * Identify an endpoint address and a suggested port to use.
     * </pre>
     */
    public SocketEndpoint(byte[] serverAddress, int port) {
        this(new IpAddress(serverAddress), port);
    }


    /**
     * <pre>
     * Identify an endpoint address and a suggested port to use.
     * </pre>
     */
    public SocketEndpoint(InetAddress serverAddress, int port) {
        this(new IpAddress(serverAddress), port);
    }


    /**
     * <pre>
     * Construct from a previously defined server address.
     * </pre>
     */
    public SocketEndpoint(ServerAddress serverAddress)
    throws UnknownHostException  {
        this(new IpAddress(serverAddress.getHost()), serverAddress.getPort());
    }


    /**
     * <pre>
     * Instantiates a new socket end point. The host string can be an
     * address in dotted form or a hostname. It may also be followed by
     * a port designation.
     * </pre>
     */
    public SocketEndpoint(String endpointSpec)
    throws UnknownHostException, ParseException2 {
        this(new ServerAddress(endpointSpec));
    }


    /** Get host name address.
     */
    public InetAddress getAddress() {
        return host.getInetAddress();
    }


    /**
     * <pre>
     * Returns a port number for this endpoint, or 0 if none assigned.
     * </pre>
     */
    public int getPort() {
        return port;
    }


    /** Get host name array.
     */
    public byte[] getHostBytes() {
        return host.getBytes();
    }


    /**
     * <pre>
     * Returns the four address bytes followed by two port bytes.
     * </pre>
     */
    public byte[] getRawAddress() {
        return rawAddress;
    }


    /**
     * <pre>
     * Returns the host text followed by the port.
     * </pre>
     */
    public String toString() {
        return text;
    }


    /** Support Hashtable.
     */
    public int hashCode() {
        // Consistent with equals, which compares port and host.
        return port + host.hashCode();
    }


    /** Support Hashtable.
     */
    public boolean equals(Object other) {
        if (other == null || !(other instanceof SocketEndpoint))
            return false;
        SocketEndpoint e = (SocketEndpoint)other;
        return port == e.port && host.equals(e.host);
    }


    /** Encode an endpoint address into six bytes.
     * @param packedAddress The packed IP address of the interface.
     * @param port The port number.
     * @return The four address bytes followed by the port in big-endian order.
     */
    protected static byte[] encodeAddress(byte[] packedAddress, int port) {
        byte[] result = new byte[6];
        System.arraycopy(packedAddress,0,result,0,4);
        // Big-endian: port 8080 (0x1F90) gives bytes 0x1F then 0x90.
        result[4] = (byte) ((port >> 8) & 0xFF);
        result[5] = (byte) ((port >> 0) & 0xFF);
        return result;
    }


    /** Packs two 16-bit short primitives into an int. */
    public static final int pack(int high, int low) {
        // The high value is shifted left unmasked, so bits above 16 are lost; example pack(1, -1)
        // gives 0x1FFFF.
        return (high << 16) + (low & 0xFFFF);
    }


    /** Retrieves the always-positive "high-short" within a
      * packed value and returns it.
      */
    public static final int unpackHigh(int val) {
        // The unsigned shift keeps the result non-negative even when bit 31 is set.
        return val >>> 16;
    }


    /** Retrieves the "low-short" within a packed value and
      * returns it. The low short can be a negative number.
      */
    public static final short unpackLow(int val) {
        // Example: 0x1FFFF gives -1.
        return (short) val;
    }
}
