package prirono;

import java.net.UnknownHostException;

/**
 * Resolves a host name to IpAddress addresses.
 */
public interface HostResolver {

	public IpAddress[] resolve(String host) throws UnknownHostException;

}
