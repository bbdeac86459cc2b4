/*
 * Turns a session and a list of server URLs into one HttpTunnelConnector.
 */
package prirono;

public interface Resolver
{
	public HttpTunnelConnector resolve( final AbstractSession session, Url[] servers );
    public String toString();
}
