/*
 * Chooses one process-wide socket factory on the first request and reuses it. That is the platform
 * host's status unless Java sockets are requested, otherwise the JVM default, wrapped in a
 * PlatformSession when the host reports itself connected.
 */
package prirono;

import prirono.sysinfo.PlatformSelector;
import prirono.sysinfo.PlatformSession;

public class SocketFactoryHolder {
	private static volatile boolean initialized = false;
	private static volatile Connection factory = null;

	public static Connection getSocketFactory(ConfigNode cfg) {
		return resolveSocketFactory(AttributeParser.getConfigBoolean(cfg, "UseJavaSockets", false));
	}

	public static Connection resolveSocketFactory(boolean dontUseSystemSockets) {
		// Once initialized, every call returns the first result whatever dontUseSystemSockets
		// says.
		if (initialized) {
			return factory;
		}
		Connection sf = null;
		if (!dontUseSystemSockets) {
			sf = PlatformSelector.getHost().getStatus();
		}
		if (sf == null) {
			sf = JvmInfo.getDefaultSink();
		}
		// The wrap needs a factory, so a null from both sources stays null.
		if (sf != null && PlatformSelector.getHost().isConnected()) {
			sf = new PlatformSession(sf);
		}
		LogFacade.logSimple("{%]eLG" + sf, 15);
		factory = sf;
		initialized = true;
		return factory;
	}

	public static SocketProvider createSocketFactory(ConfigNode cfg) {
		Connection sf = getSocketFactory(cfg);
		if (sf != null) {
			return new ChannelAcceptor(sf);
		}
		// With no factory at all, the platform host's config serves as the provider.
		return PlatformSelector.getHost().getConfig();
	}

	public static LimitsConfig getSocketFactoryFor(int proxyType) {
		return PlatformSelector.getHost().getStream(proxyType);
	}
}
