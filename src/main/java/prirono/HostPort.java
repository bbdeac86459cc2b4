/*
 * Immutable host and port pair; toString joins host and port with a comma.
 */
package prirono;

public class HostPort {
  private final int port;
  private final SocketEndpoint host;
  
  public HostPort(SocketEndpoint host, int port) {
    this.port  = port;
    this.host  = host;
  }

  public SocketEndpoint getHost() {
    return host;
  }

  public int getPort() {
    return port;
  }
  
  public String toString() {
    return new StringBuffer().append(host).append(",").append(port).toString();
  }
}
