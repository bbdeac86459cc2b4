package prirono;

/**
 * <pre>
 * Holds the default proxy name and proxy factory.
 * </pre>
 */
public abstract class ProxyDefaults2
        implements ProxyService {

    /**
     * Mutable static defaults shared by every user of this class.
     */
    public static String proxyName = "proxyclient";
    public static ProxyFactory proxyFactory = new DefaultProxyFactory();
}
