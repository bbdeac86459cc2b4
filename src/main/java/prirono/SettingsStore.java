/*
 * A key-value settings map in which each operation runs between acquireOne and releaseOne on a
 * ReentrantGate, with the release in finally. put with a null value removes the key, and
 * putIfAbsent writes only missing keys. setValue decodes text through the Codec that defaults
 * registers for the key.
 */
package prirono;

/**
 * Allows access to global settings
 */
public class SettingsStore extends Waiter {

	public Object get(String key) {
		storeLock.acquireOne();
		try {
			return values.get(key);
		}
		finally {
			storeLock.releaseOne();
		}
	}

	public void put(String key, Object value) {
		storeLock.acquireOne();
		try {
			if (value == null) {
				values.remove(key);
				if (depth == 0)
					return;
			}
			values.put(key, value);
		}
		finally {
			storeLock.releaseOne();
		}
	}

	public void putIfAbsent(String key, Object value) {
		storeLock.acquireOne();
		try {
			if (!values.containsKey(key))
				values.put(key, value);
		}
		finally {
			storeLock.releaseOne();
		}
	}

	public void setValue(String key, String value) throws ParseException2 {
		int i = depth;
		storeLock.acquireOne();
		try {
			// A key with no codec is stored as raw text when allowDefaults is set; otherwise
			// ParseException2 is thrown and nothing is written.
			if (!defaults.containsKey(key)) {
				if (!allowDefaults)
					throw new ParseException2("{%]Qxt" + key);
				values.put(key, value);
			} else {
				Object decoded = ((Codec) defaults.get(key)).decode(value);
				values.put(key, decoded);
			}
		}
		finally {
			storeLock.releaseOne();
		}
		if (Waiter.debugFlag) {
			i++;
			depth = i;
		}
	}

	ObjectHashMap values = new ObjectHashMap();

	public SettingsStore(ObjectHashMap defaults, boolean allowDefaults) {
		super();
		this.defaults = defaults;
		this.allowDefaults = allowDefaults;
	}

	public ObjectHashMap defaults;
	boolean allowDefaults;
	ReentrantGate storeLock = new ReentrantGate();
	public static int depth;

}
