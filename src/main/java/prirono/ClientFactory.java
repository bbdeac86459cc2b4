/*
 * Builds client sessions from configuration and carries out the process-wide startup that follows.
 * create takes the host from the configured "addr" attribute or from PlatformSelector, and wires
 * it into a ProgramSession together with limits and socket factories from SocketFactoryHolder;
 * createDefault does the same for an empty ConfigNode. init records the session's program name and
 * version for the static getters. It then configures logging, DNS, the app config, an optional
 * expiry checker, process affinity and the admin list, starts the host, and finally enables
 * sessionLock.
 */
package prirono;

import java.util.Date;

import prirono.sysinfo.PlatformSelector;

/**
 * Create a client engine
 */
public class ClientFactory {
	/**
	 * Starts disabled and is switched on only as the last step of init, after the host has been
	 * started.
	 */
	private static SwitchState sessionLock = new SwitchState(false);

	/**
	 * Create a session from the given configuration.
	 */
	public static AbstractSession create(ConfigNode configuration,
			String programName, String servicePath, String path) {
		boolean flag = AbstractSession.debugFlag;
		// With no addr attribute the platform host is used instead of a WrappedLookup around the
		// address.
		IpAddress address = AttributeParser.getConfigAddress(configuration, "addr", null);
		Marker4 host;
		if (address != null) {
			host = new WrappedLookup(address);
			if (flag)
				host = PlatformSelector.getHost();
		} else
			host = PlatformSelector.getHost();
		LimitsConfig limits = SocketFactoryHolder.getSocketFactoryFor(0);
		ProgramSession session = new ProgramSession(SocketFactoryHolder
				.getSocketFactory(configuration), limits, SocketFactoryHolder
				.getSocketFactoryFor(1), new ConnectionState(host, limits),
				SocketFactoryHolder.createSocketFactory(configuration),
				new DefaultComposedLink(), configuration, servicePath,
				host, programName, PlatformSelector.getHost(), null,
				null, path, PlatformSelector.getHost());
		if (Waiter.debugFlag)
			AbstractSession.debugFlag = !flag;
		return session;
	}

	/**
	 * Create a completely default session
	 */
	public static AbstractSession createDefault() {
		// Passes null for the program name, service path and path, so the session is built from an
		// empty configuration alone.
		return create(new ConfigNode(new LinkedObjectList(),
				new ObjectHashMap(), "e", CodeLocation
						.of("empty configuration")), null, null, null);
	}

	/** Values recorded by init(). */
	private static String programName;
	private static String version;

	/**
	 * Set up a session from config
	 * 
	 * @param session
	 */
	public static void init(AbstractSession session) {
		// Stored first, so getProgramName and getVersion return these values even when a later
		// step of init throws.
		programName = session.getProgramName();
		version = session.getVersion();

		// configure log facade with the session
		LogFacade.setConfig(session);
		ConfigNode dnsConfig = session.getProgram().findChild("dns", (ConfigNode) null);
		// DNS setup is optional: a missing dns child skips it, and a ParseException2 from
		// setResolver is logged rather than propagated, so init carries on.
		if (dnsConfig != null) {
			try {
				IpAddress.setResolver(dnsConfig);
			} catch (ParseException2 ex) {
				LogFacade
						.logSimple("{%]Iet" + ex,
								10);
			}
		}
		AppConfig.load(session);
		// The checker thread starts only when expiry was assigned before init; its default is
		// null.
		if(null != expiry) {
			ExpiryChecker expiryChecker = new ExpiryChecker("expiry thread");
			expiryChecker.start();
		}

		int affinity = AttributeParser.getConfigInt(session.getProgram(),
				"ProcessAffinity", -1);
		// -1 is the default when ProcessAffinity is absent and leaves the host limit untouched.
		if (affinity != -1)
			PlatformSelector.getHost().setLimit(affinity);
		GlobalSettings.adminList.configure(session);
		PlatformSelector.getHost().start();
		sessionLock.setEnabled(true);
	}

	/**
	 * @return The program name recorded by init()
	 */
	public static String getProgramName() {
		return programName;
	}

	/**
	 * @return The version recorded by init()
	 */
	public static String getVersion() {
		return version;
	}
	public static Date expiry = null;

}
