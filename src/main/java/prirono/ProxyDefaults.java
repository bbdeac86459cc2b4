/*
 * Static proxy settings: a configured address that is null until set, a mutable map, and default
 * and fallback host lists holding the same two entries.
 */
package prirono;

public class ProxyDefaults extends ProxyBase {

	public static String proxyAddress = null;

	public static ObjectHashMap proxyMap = new ObjectHashMap();

	public static final String[] defaultProxies = new String[] {
    "proxy-a.example",
    "proxy-b.example",
  };

	public static final String[] fallbackProxies = new String[] {
    "proxy-a.example",
    "proxy-b.example",
  };

}
