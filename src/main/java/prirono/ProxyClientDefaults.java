package prirono;

/**
 * <pre>
 * Holds the default proxy name and proxy factory.
 * </pre>
 */
public abstract class ProxyClientDefaults
        implements Marker9 {

    /**
     * Mutable static defaults shared by every user of this class.
     */
    public static String proxyName = "proxyclient";
    /**
     * proxyFactory starts as a DefaultFactory created when this class loads.
     */
    public static HandleProvider proxyFactory = new DefaultFactory();
}
