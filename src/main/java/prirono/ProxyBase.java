/*
 * Holds one static proxy mode shared process-wide.
 */
package prirono;

public class ProxyBase  {

	public static int proxyMode;

}
