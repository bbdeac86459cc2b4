/*
 * Pairs a target endpoint with an optional proxy endpoint and a proxy type, and renders them as
 * text.
 */
package prirono;

public class ProxyConfig
{
	// Proxy type: 0 none, 1 http, 2 tunnel.
	public final int type;

	public ProxyConfig( int type, SocketEndpoint proxy, SocketEndpoint dest )
	{
		// The type is forced to 0 when the proxy does not match VersionInfo and
		// VersionInfo.revision is 0.
		if ( !VersionInfo.matches(proxy) && VersionInfo.revision == 0 )
			this.type = 0;
		else this.type = type;
		
		this.proxyAddress = proxy;
		this.target       = dest;
	}

	public static String typeName(int type)
	{
		switch (type)
		{
		    case 0:
		        return "none";
		    case 1:
		        return "http";
		    case 2:
		        return "tunnel";
		    default:
		        Assert.ensure(false, "{%]ODg" + type);
				return "unknown";
		}
	}

	public String toString()
	{
		// With type 0 only the target is printed; with type 1 the text is the target, then " with
		// http proxy ", then the proxy address.
		if (this.type == 0)
			return String.valueOf( this.target );
	
		return this.target + " with " + ProxyConfig.typeName(this.type) + " proxy "
					   + this.proxyAddress;
	}

	public boolean isHttpProxy()
	{
		return this.type == 1
		       && VersionInfo.matches( this.proxyAddress );
	}


	// - - - - - - - - - - - - - - - - - - - - - - - -

	public final SocketEndpoint proxyAddress;
	public final SocketEndpoint target;
}
