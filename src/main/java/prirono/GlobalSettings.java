/*
 * Process-wide settings in mutable public static fields. Both paths start as the current
 * directory, verbose and logLevel start off, and the shared helper objects are created when the
 * class loads.
 */
package prirono;

public class GlobalSettings {

	public static String rootPath = ".";

	public static String dataPath = ".";

	public static boolean verbose = false;

	public static String userName;

	public static String version;

	public static SwitchState proxySettings = new SwitchState(false);

	public static ExclusiveGate networkInfo = new ExclusiveGate();

	public static IdleTracker statistics = new IdleTracker();

	public static MonitorConfig adminList = new MonitorConfig();

	public static Callbacks bypassList = new DefaultService();

	public static int logLevel = 0;
}
