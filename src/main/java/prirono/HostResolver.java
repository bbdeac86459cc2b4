package prirono;

import java.net.UnknownHostException;

/**
 * Resolves a host name to wd addresses.
 */
public interface HostResolver {

	public wd[] resolve(String host) throws UnknownHostException;

}
