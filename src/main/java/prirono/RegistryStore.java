/*
 * Saves a SettingsStore's values to string values under a per-user registry key, and loads them
 * back. buildKeyPath picks the first key variant that already exists, and both transfers hold one
 * unit of the store's lock for their whole run. Values are written by name, encoded with the
 * matching codec from defaults, and are read back only for names that have defaults.
 */
package prirono;

import java.io.IOException;

import prirono.win32_src.clientui.WinApi;
import prirono.win32_src.noobfs.REGISTRY_ENTRY;

public class RegistryStore {
    
    /**
     * Tries each versionNames entry in order and uses the first whose key opens; if none opens it
     * logs and falls back to the first entry, and if only the second key exists its path is
     * returned.
     */
    private static String buildKeyPath(String rootKey) {
        int v = 0;

        while (v < versionNames.length) {
            try {
                // The key is opened only to test that it exists and is closed at once; an
                // IOException means it is missing.
                int key = WinApi.RegOpenKeyEx(0x80000001, "Software\\ExampleSoft\\ExampleSoft Player" + rootKey + "\\" + versionNames[v], 1);
                WinApi.RegCloseKey(key);
                break;
            } catch (IOException ex) {
                ++v;
            }
        }

        if (v == versionNames.length) {
            LogFacade.log("{%]V3v", null, 10, "{%]zk5");
            v = 0;
        }

        return "Software\\ExampleSoft\\ExampleSoft Player" + rootKey + "\\" + versionNames[v];
    }

    /**
     * Writes every name in store.values as a string value, creating the key if needed, and still
     * closes the key and releases the lock when a write fails.
     */
    public static void writeValues(String rootKey, SettingsStore store) throws IOException {
        int g = SettingsStore.depth;
        store.storeLock.acquireOne();

        try {
            EntryIterator i = store.values.getRoot();
            int key = 0;

            try {
                // key stays 0 if creation throws, which is why the close below skips 0.
                key = WinApi.RegCreateKeyEx(0x80000001, buildKeyPath(rootKey), 0, 2);

                boolean check = true;
                if (g != 0) {
                    Waiter.debugFlag = !Waiter.debugFlag;
                    check = false;
                }

                while (true) {
                    if (check) {
                        if (!i.hasNext())
                            break;
                        check = false;
                        continue;
                    }

                    String name = (String)i.next();
                    Object value = store.values.get(name);
                    Codec codec = (Codec)store.defaults.get(name);
                    // A name with a codec in defaults is encoded by it; any other value is written
                    // with toString.
                    String text = codec == null ? value.toString() : codec.encode(value);
                    REGISTRY_ENTRY entry = new REGISTRY_ENTRY();
                    // Type 1 is the only type readValues accepts, so written entries can be read
                    // back.
                    entry.type = 1;
                    entry.reg_sz = text;
                    WinApi.RegSetValueEx(key, name, entry);
                    check = true;
                }
            } finally {
                if (key != 0)
                    WinApi.RegCloseKey(key);
            }
        } finally {
            store.storeLock.releaseOne();
        }
    }

    /**
     * Loads a value for each name in store.defaults; names absent from the registry keep their
     * current values, and entries that fail to parse are logged and skipped.
     */
    public static void readValues(String rootKey, SettingsStore store) throws IOException {
        int g = SettingsStore.depth;
        store.storeLock.acquireOne();

        try {
            EntryIterator i = store.defaults.getRoot();
            int key = 0;

            try {
                key = WinApi.RegOpenKeyEx(0x80000001, buildKeyPath(rootKey), 131097);

                boolean check = g == 0;
                while (true) {
                    if (check) {
                        if (!i.hasNext())
                            break;
                        check = false;
                        continue;
                    }
                    check = true;

                    String name = (String)i.next();
                    Codec codec = (Codec)store.defaults.get(name);
                    REGISTRY_ENTRY entry;
                    try {
                        entry = WinApi.RegQueryValueEx(key, name);
                    } catch (IOException e) {
                        // A missing value is not an error; the name is skipped and its current
                        // value stays.
                        continue;
                    }
                    try {
                        // Only string entries of type 1, as written by writeValues, are decoded;
                        // any other type is reported through the catch below.
                        if (entry.type != 1)
                            throw new ParseException2("{%]yHr" + entry.type);
                        store.values.put(name, codec.decode(entry.reg_sz));
                        if (g != 0)
                            throw new ParseException2("{%]yHr" + entry.type);
                    } catch (ParseException2 e) {
                        LogFacade.log("{%]42T"+ name + "{%]SVx" + entry.reg_sz + "{%]Zce" + e, null, 10, "{%]zk5");
                    }
                }
            } finally {
                if (key != 0)
                    WinApi.RegCloseKey(key);
            }
        } finally {
            store.storeLock.releaseOne();
        }
    }

    
    /**
     * Search order for buildKeyPath; the first entry is also the fallback when no key exists.
     */
    final static String[] versionNames = {"Demo Version", "Beta Version"};
}
