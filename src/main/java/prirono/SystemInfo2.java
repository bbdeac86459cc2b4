package prirono;

import java.net.InetAddress;

/**
 * SystemInfo provides access to some basic system properties.
 */

public final class SystemInfo2 {

	public static String getOsName() {
		return platform.getOsName();
	}

	public static boolean isWindows() {
		return platform.isWindows();
	}

	public static boolean isLinux() {
		return platform.isLinux();
	}

	public static boolean isTrusted() {
		return platform.isTrusted();
	}

	public static String getUserName() {
		return platform.getUserName();
	}

	public static String getVersion() {
		return platform.getVersion();
	}

	public static boolean isHeadless() {
		return platform.isHeadless();
	}

	public static boolean isDebug() {
		return platform.isDebug();
	}

	public static String getArch() {
		return platform.getArch();
	}

	public static String getHome() {
		return platform.getHome();
	}

	public static boolean matchesValue(Object o) {
		return platform.sameValue(o);
	}

	public static InetAddress toAddress(byte arr[]) {
		return platform.toInetAddress(arr);
	}

	public static String getThreadName(Thread t) {
		return platform.getThreadName(t);
	}

	public static Connection getDefaultSink() {
		return platform.getDefaultSink();
	}

	/**
	 * Resolved once during class initialisation, so every later call uses the same platform.
	 */
	private static final PlatformInfo2 platform = PlatformInfoFactory
			.getPlatform();
	public static int affinity;

}
