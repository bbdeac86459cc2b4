/*
 * IPv4 address value holding its four bytes, dotted text, 32-bit packed form and an InetAddress.
 * Strings become addresses through a static HostResolver, by default a CachingResolver over the
 * platform host, which setResolver can wrap in a TranslatingResolver driven by a ConfigNode. Both
 * resolveAll and the String constructor use whichever resolver is active. Equality and hashing use
 * only the packed int, so two instances with the same four bytes are equal.
 */
package prirono;

import java.net.InetAddress;
import java.net.UnknownHostException;
import prirono.sysinfo.PlatformSelector;

public class IpAddress extends Ipv4Util
{
    public static final IpAddress zeroAddress = new IpAddress(new byte[] {0, 0, 0, 0});
    public static final IpAddress loopback;
    public static final IpAddress broadcast;
    private static HostResolver defaultResolver;
    private static HostResolver activeResolver;

    static
    {
        loopback = new IpAddress(new byte[] {127, 0, 0, 1});
        broadcast = new IpAddress(new byte[] { (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF });
        defaultResolver = new CachingResolver(PlatformSelector.getHost());
        activeResolver = defaultResolver;
    }

    public static IpAddress[] resolveAll(String hostname)
        throws UnknownHostException
    { return activeResolver.resolve(hostname); }

    /**
     * Always wraps defaultResolver, not the current active one, so repeated calls replace the
     * translation rather than stack it.
     */
    public static void setResolver(ConfigNode map) throws ParseException2
    { activeResolver = new TranslatingResolver(defaultResolver, map); }


    protected final byte[] bytes;
    protected final String text;
    protected final int hash;
    protected InetAddress inetAddress;

    private IpAddress(IpAddress src)
    {
        this.bytes = src.bytes;
        this.text = src.text;
        this.hash = src.hash;
        inetAddress = src.inetAddress;
    }

    /**
     * The array is cloned so later changes by the caller cannot alter this address; a length other
     * than 4 goes to Assert.ensure(false, ...) with the length.
     */
    public IpAddress(byte[] raw)
    {
        if (raw.length != 4)
            Assert.ensure(false, new StringBuffer("{%]eB3").append(raw.length).toString());
        this.bytes = raw.clone();
        this.text = toDottedString(raw);
        this.hash = bytesToInt(raw);
        this.inetAddress = toInetAddress(raw);
    }

    /**
     * The given InetAddress is kept as is, so getInetAddress returns it without rebuilding.
     */
    public IpAddress(InetAddress rawAddress)
    {
        inetAddress = rawAddress;
        this.bytes = rawAddress.getAddress();
        this.hash = bytesToInt(bytes);
        this.text = toDottedString(bytes);
    }

    /**
     * Takes the first address the active resolver returns; an UnknownHostException from resolving
     * propagates to the caller.
     */
    public IpAddress(String dottedAddress) throws UnknownHostException
    {
        this(activeResolver.resolve(dottedAddress)[0]);
    }

    public byte[] getBytes()
    {
        return bytes;
    }

    public String toString()
    {
        return text;
    }

    public InetAddress getInetAddress()
    {
        if (inetAddress == null)
        {
            inetAddress = toInetAddress(bytes);
        }
        return inetAddress;
    }

    public int hashCode()
    {
        return hash;
    }

    public boolean equals(Object o)
    {
        if (o == null)
            return false;
        if (!(o instanceof IpAddress))
            return false;
        return (hash == ((IpAddress)o).hash);
    }
}
