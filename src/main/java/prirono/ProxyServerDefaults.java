/*
 * Holds mutable static proxy-server settings: name, handler and enabled flag.
 */
package prirono;

public abstract class ProxyServerDefaults implements Marker9 {

	public static String serverName = "proxyserver";

	public static Selectable handler = new DefaultHandler();
	
	public static boolean enabled;
}
