/*
 * Turns a host name into addresses: names beginning with a digit are parsed locally as dotted
 * literals, and every other name goes to the wrapped resolver.
 */
package prirono;

import java.net.UnknownHostException;

public class CachingResolver implements HostResolver {
	private final HostResolver delegate;

	public static int hits = 0;

	public CachingResolver(HostResolver delegate) {
		this.delegate = delegate;
	}

	public IpAddress[] resolve(String name) throws UnknownHostException {
		// A digit-led name never reaches the delegate, so a malformed literal surfaces as
		// UnknownHostException built from the parse error.
		if (Ipv4Util.startsWithDigit(name)) {
			try {
				return new IpAddress[]{new IpAddress(Ipv4Util.parseDotted(name))};
			} catch (ParseException2 ex) {
				throw new UnknownHostException(ex.toString());
			}
		}
		return delegate.resolve(name);
	}
}
