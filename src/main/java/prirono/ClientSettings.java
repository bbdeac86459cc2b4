/*
 * Holds the client's user settings in one SettingsStore whose codec table maps each known key to
 * the converter or parser that decodes its text. loadFrom reads a settings file through the
 * platform host and logs read or parse failures. It then fills every key still missing with a
 * startup or menu default. load passes the store to the host for the home directory, applies the
 * Startup value there and loads the message bundle for the Language setting. The typed getters
 * cast and unbox stored values, so they rely on those defaults being present.
 */
package prirono;

import java.io.IOException;
import java.util.Locale;

import prirono.sysinfo.PlatformSelector;

/**
 * Resolve the settings
 */
public class ClientSettings extends SettingsStore {
	/**
	 * Keys without an entry here are still accepted, because the instance passes allowDefaults
	 * true; SettingsStore.setValue then stores their text undecoded.
	 */
	private static ObjectHashMap defaultStore = new ObjectHashMap();
	private static ClientSettings instance;

	static {
		// default settings
		defaultStore.put("TempID", new StringConverter());
		defaultStore.put("Email", new StringConverter());
		defaultStore.put("Browser", new RangeIntParser(0, 1));
		defaultStore.put("Player", new RangeIntParser(0, 1));
		defaultStore.put("Startup", new RangeIntParser(0, 2));
		defaultStore.put("Idle", new RangeIntParser(0, 1));
		defaultStore.put("Language", new StringConverter());
		defaultStore.put("Variant", new StringConverter());
		defaultStore.put("PlayMenu", new BooleanConverter());
		defaultStore.put("CustomMenu", new StringConverter());
		defaultStore.put("Broadcaster", new BooleanConverter());
		defaultStore.put("LogServerAlways", new BooleanConverter());
		defaultStore.put("BroadcasterConf0", new StringConverter());
		// Port lists are comma-separated, with each element decoded by PortRange.
		defaultStore.put("PreferredTcpPorts", new DelimitedArrayCodec(
				new PortRange(), ','));
		defaultStore.put("PreferredUdpPorts", new DelimitedArrayCodec(
				new PortRange(), ','));
		defaultStore.put("SpamSeen", new StringConverter());
		// The player and Java executable keys are registered only when the host reports ready;
		// applyMenuDefaults applies the same test before giving them defaults.
		if (PlatformSelector.getHost().isReady()) {
			defaultStore.put("PlayerExec", new StringConverter());
			defaultStore.put("PlayerOutput", new StringConverter());			
			defaultStore.put("JavaExec", new StringConverter());
		}

		// One instance
		instance = new ClientSettings();
	}

	/**
	 * Every instance shares the static codec table; getInstance returns the one built during class
	 * initialisation.
	 */
	public ClientSettings() {
		super(defaultStore, true);
	}

	public static ClientSettings getInstance() {
		return instance;
	}

	private static void applyStartupDefaults(SettingsStore clientSettings) {
		// defaults for startup
		clientSettings.putIfAbsent("Language", new String("en"));
		clientSettings.putIfAbsent("Startup", new Integer(1));
		clientSettings.putIfAbsent("Idle", new Integer(0));
		// The ports are offset by the app mode: with mode 2 the TCP list is 443, 8249, 0 and the
		// UDP list is 8249, 0.
		clientSettings.putIfAbsent("PreferredTcpPorts", new Integer[] {
				new Integer(443), new Integer(8247 + AppConfig.getMode()), new Integer(0)});
		clientSettings.putIfAbsent("PreferredUdpPorts", new Integer[] {
				new Integer(8247 + AppConfig.getMode()), new Integer(0)});
		clientSettings.putIfAbsent("Player", new Integer(0));
		
		// Variant is read before applyMenuDefaults runs, so only a value from the file counts. A
		// missing Variant is treated as not GC here.
		String variant = (String) clientSettings.get("Variant");
		
		// GC sets Browser to 1; when the method goes on to the last line, putIfAbsent leaves that
		// value unchanged. Any other variant gets 0.
		if (variant != null && variant.equalsIgnoreCase("GC")) {
			clientSettings.putIfAbsent("Browser", new Integer(1));
			if(!AppConfig.traceEnabled)
				return;
		}
		clientSettings.putIfAbsent("Browser", new Integer(0));
	}

	private static void applyMenuDefaults(SettingsStore clientSettings) {
		// remaining defaults
		clientSettings.putIfAbsent("Email", "no_email");
		clientSettings.putIfAbsent("Variant", "");
		clientSettings.putIfAbsent("CustomMenu", "");
		clientSettings.putIfAbsent("PlayMenu", new Boolean(true));
		clientSettings.putIfAbsent("Broadcaster", new Boolean(false));
		if (PlatformSelector.getHost().isReady()) {
			clientSettings.putIfAbsent("PlayerExec",
					new String("mplayer $url"));
			clientSettings.putIfAbsent("JavaExec", new String("java"));
			clientSettings.putIfAbsent("PlayerOutput", new String(""));
		}
	}

	public void load(String homeDir) throws IOException {
		boolean flag = AppConfig.traceEnabled;
		// The host receives this store for homeDir before Startup is read, and the bundle locale
		// uses Language with an empty country.
		PlatformSelector.getHost().listen(homeDir, this);
		PlatformSelector.getHost().setPeer(homeDir, getStartup());
		Messages.loadBundle(new Locale(getLanguage(), ""));
		GlobalSettings.bypassList.stop2();
		if (Waiter.debugFlag)
			AppConfig.traceEnabled = !flag;
	}

	public void loadFrom(String cfgFile) {
		try {
			PlatformSelector.getHost().connect(cfgFile, this);
		} catch (IOException ex) {
			// Read and parse failures are logged and not thrown, so loading always goes on to the
			// defaults.
			LogFacade.log("{%]Z1A" + ex, null, 10, "{%]ywr");
		} catch (ParseException2 ex) {
			LogFacade.log("{%]Cik" + ex, null, 10, "{%]ywr");
		}
		// Defaults are applied whether or not the read succeeded, and only to keys the file did
		// not set.
		applyStartupDefaults(this);
		applyMenuDefaults(this);
	}

	public String getTempId() {
		return (String) get("TempID");
	}

	public void setTempId(String id) {
		put("TempID", id);
	}

	public int getBrowser() {
		// Unboxing throws NullPointerException if Browser is unset; loadFrom always supplies a
		// value.
		return ((Integer) get("Browser")).intValue();
	}

	public int getStartup() {
		return ((Integer) get("Startup")).intValue();
	}

	public String getVariant() {
		return (String) get("Variant");
	}

	public String getLanguage() {
		return (String) get("Language");
	}

	public boolean isBroadcaster() {
		return ((Boolean) get("Broadcaster")).booleanValue();
	}

	public int getIdle() {
		return ((Integer) get("Idle")).intValue();
	}

	/**
	 * LogServerAlways has no default, so a missing value reads as false instead of failing on
	 * unboxing.
	 */
	public boolean isLogServerAlways() {
		Boolean b = (Boolean) get("LogServerAlways");
		return (b == null) ? false : b.booleanValue();
	}
}
