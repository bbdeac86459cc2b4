/*
 * A static facade over the JvmPlatform that PlatformSelector chooses. Each method forwards to that
 * platform object, covering memory and heap status, lock-holding checks, deadlock detection,
 * thread dumps and stacks, JVM version, arguments and quality checks, byte-array address
 * conversion and the default sink.
 */
package prirono;

import java.net.InetAddress;

/**
 * JvmInfo provides access to some basic system properties.
 */

public final class JvmInfo {

	public static String getMemoryStatus() {
		return platform.getMemoryStatus();
	}

	public static boolean canCheckHoldsLock() {
		return platform.canCheckHoldsLock();
	}

	public static boolean canDetectDeadlocks() {
		return platform.canDetectDeadlocks();
	}

	public static boolean isProblematicJava() {
		return platform.isProblematicJava();
	}

	public static String getJvmArguments() {
		return platform.getJvmArguments();
	}

	public static String findDeadlocks() {
		return platform.findDeadlocks();
	}

	public static boolean isBetaJava() {
		return platform.isBetaJava();
	}

	public static boolean isHeapNearlyFull() {
		return platform.isHeapNearlyFull();
	}

	public static String dumpAllThreads() {
		return platform.dumpAllThreads();
	}

	public static String getJvmVersion() {
		return platform.getJvmVersion();
	}

	public static boolean holdsLock(Object o) {
		return platform.holdsLock(o);
	}

	public static InetAddress toAddress(byte arr[]) {
		return platform.toInetAddress(arr);
	}

	public static String getThreadStack(Thread t) {
		return platform.getThreadStack(t);
	}

	public static Connection getDefaultSink() {
		return platform.getDefaultSink();
	}

	/**
	 * Chosen once during class initialisation; every later call uses this same platform object.
	 */
	private static final JvmPlatform platform = PlatformSelector
			.getPlatform();
	public static int affinity;

}
