package prirono;

/**
 * Mapping from service and program names to canonical names
 */
public class ServiceNames {
	
	/**
	 * Get the canonical service name for a service or program name.
	 */
	public static String canonicalName(String name) {
		// Several aliases map to one canonical name; unrecognised names come back unchanged. A
		// null name throws on the first equals call.
		if (name.equals("octoserver") || name.equals("booster")
				|| name.equals("client"))
			return "octoserver";
		else if (name.equals(ProxyClientDefaults.proxyName) || name.equals(ProxyServerDefaults.serverName))
			return "proxy";
		else if (name.equals("OctoClient"))
			return "client";
		else if (name.equals("OctoUpdater"))
			return "updater";
		else
			return name;
	}
}
