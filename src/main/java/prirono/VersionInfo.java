package prirono;

/**
 * Holds a fixed expected SocketEndpoint built from the integer 0 and port 0; matches returns true
 * when the given endpoint is not equal to it.
 */
public class VersionInfo
{

	private static final SocketEndpoint expectedVersion = new SocketEndpoint(Ipv4Util.intToBytes(0), 0);

	public static int revision;

	public static boolean matches(SocketEndpoint registryVersion) {
		return !(expectedVersion.equals(registryVersion));
	}

	public static SocketEndpoint getVersion() {
		return expectedVersion;
	}

}
