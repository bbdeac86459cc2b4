package prirono;

/**
 * A single call may yield several proxies for one protocol string.
 */
public interface ProxyResolver
{
    /**
     * Returns every proxy the system sets for the protocol, not just one.
     */
    LinkedObjectList resolveProxies(String protocol);
}
