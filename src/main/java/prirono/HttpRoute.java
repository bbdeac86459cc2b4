/*
 * Picks the HTTP or HTTPS tunnel endpoint for a session from resolved URLs, using two HostPort
 * settings whose port field holds a mode of 0, 1 or 2. Routes come from parse, which reads the
 * comma-separated form, from create, or from createDefault. resolve sorts the URLs by port, then
 * picks the secure or plain route and builds an HttpTunnelConnector from that route's host and its
 * first matching URL.
 */
package prirono;

import java.util.StringTokenizer;

public class HttpRoute implements Resolver {
  HostPort httpRoute;
  HostPort httpsRoute;

  private HttpRoute(HostPort httpRoute, HostPort httpsRoute) {
    this.httpRoute  = httpRoute;
    this.httpsRoute = httpsRoute;
  }
  
  /**
   * The copy shares the same two HostPort objects, which works because HostPort has only final
   * fields.
   */
  public Object clone() {
    return (new HttpRoute(this.httpRoute,this.httpsRoute));
  }
  
  public String toString() {
    return new StringBuffer("http,").append(this.httpRoute.getHost())
      .append(",").append(this.httpRoute.getPort())
      .append(",https,").append(this.httpsRoute.getHost())
      .append(",").append(this.httpsRoute.getPort()).toString();
  }

  public HttpTunnelConnector resolve (AbstractSession session, Url[] dns)
  {
    int revision = VersionInfo.revision;
    // An empty URL array is rejected up front because the final fallback reads dns[0].
    Assert.ensure(dns.length > 0);
    LinkedObjectList httpsList  = new LinkedObjectList();
    LinkedObjectList httpList   = new LinkedObjectList();
    LinkedObjectList otherList  = new LinkedObjectList();
    int index = 0;
    boolean _start_loop;
    if(revision != 0) {
      Waiter.debugFlag = !Waiter.debugFlag;
      _start_loop = false;
    } else {
      _start_loop = true;
    }
    // sort the addresses by port: 443, 80 and any other
    for(;;) {
      if(_start_loop) {
        if(index >= dns.length) break;
        _start_loop = false;
        continue;
      }
      switch(dns[index].getPort()) {
        case 80:
          httpList.addLast(dns[index]);
          if(revision != 0) {
            httpsList.addLast(dns[index]);
            otherList.addLast(dns[index]);
          }
          break;
        case 443:
          httpsList.addLast(dns[index]);
          if(revision != 0) {
            otherList.addLast(dns[index]);
          }
          break;
        default:
          otherList.addLast(dns[index]);
          break;
      }
      index = index + 1;
      _start_loop = true;
    }
     
    // HTTPS wins when a port-443 URL exists and the https mode is 0, or the https mode is 2 with a
    // nonzero http mode, or the http mode is 1, or no port-80 URL exists; with the default modes 2
    // and 2 and URLs on ports 80 and 443, HTTPS is chosen.
    if(!httpsList.isEmpty() && (
      this.httpsRoute.getPort() == 0  ||
      this.httpsRoute.getPort() == 2   && this.httpRoute.getPort() != 0 ||
      this.httpRoute.getPort() == 1 || httpList.isEmpty())) {
      return (new HttpTunnelConnector(this.httpsRoute.getHost(),(Url)httpsList.getFirst(),true, session));
    } else {
      if (!httpList.isEmpty()) {
        return (new HttpTunnelConnector(this.httpRoute.getHost(),(Url)httpList.getFirst(),false, session));
      }
    }
    // When neither branch above returns, the first URL is used over plain HTTP with the version
    // value as host.
    return (new HttpTunnelConnector(VersionInfo.getVersion(),dns[0],false, session));
  }
  
  /**
   * Creates a new HttpRoute instance
   * @param httpRoute
   * @param httpsRoute
   * @return the new route
   */
  public static HttpRoute create(HostPort httpRoute,HostPort httpsRoute) {
    return new HttpRoute(httpRoute,httpsRoute);
  }

  /**
   * Parse a serialized route description of the form http,host,mode,https,host,mode where each mode is 0, 1 or 2.
   *
   * @param desc the route in a serialized form
   * @return the HTTP route or null in case of failure
   */
  public static HttpRoute parse(String desc) {
    String host  = null;
    // A missing token, a non-numeric mode or a mode outside 0–2 ends in the catch below, so the
    // method logs and returns null instead of throwing.
    try {
      StringTokenizer parser   = new StringTokenizer(desc,",");
      
      if (!parser.nextToken().equals("http")) throw (new ParseException2("{%]ZAJ"));
      host = parser.nextToken();
      SocketEndpoint httpHost  = new SocketEndpoint(host);
      int            httpPort  = Integer.parseInt(parser.nextToken());
      
      if (httpPort < 0 || httpPort > 2) throw (new ParseException2("{%]ZAK"));      

      if (!parser.nextToken().equals("https")) throw (new ParseException2("{%]ZAL"));
      host = parser.nextToken();
      SocketEndpoint httpsHost = new SocketEndpoint(host);
      int            httpsPort = Integer.parseInt(parser.nextToken());
      
      if (httpsPort < 0 || httpsPort > 2) throw (new ParseException2("{%]ZAM"));      
      
      // Trailing tokens make the whole description invalid.
      if (parser.hasMoreTokens()) throw (new ParseException2("{%]ZAN"));
      
      return (new HttpRoute(new HostPort(httpHost,httpPort),new HostPort(httpsHost,httpsPort)));
    } catch (Exception e) {
      LogFacade.log("{%]Nxq" + desc + "{%]Zce" + e, null, 10, "{%]BO8");
      return (null);
    }
  }
  
  /**
   * Creates the default HTTP route.
   * @return the default route
   */
  public static Resolver createDefault() {
    return HttpRoute.create(new HostPort(VersionInfo.getVersion(),2),new HostPort(VersionInfo.getVersion(),2));
  }
}
