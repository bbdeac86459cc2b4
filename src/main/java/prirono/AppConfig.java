/*
 * Holds process-wide settings in a static SettingsStore whose defaults map ties each known setting
 * name to the codec that parses its text. load takes the group tag and program config from a
 * session, stores the decoded value of each setting the config supplies, then fills any
 * still-absent setting with a built-in default. The update server host names are built from the
 * group tag, so load sets versionTag before applyDefaults runs. The typed getters cast stored
 * values back to the types that the codecs and defaults put there, and getMode turns the version
 * tag into a small integer.
 */
package prirono;

import java.net.MalformedURLException;

public class AppConfig {

    /**
     * Group tag taken from the session by load or set once by setVersionTag; it is spliced into
     * the default update server names and the FAQ URL.
     */
    private static String versionTag = null;
    /**
     * settings.defaults is the codec map from createSettings, and load walks its keys to learn
     * which names to look up.
     */
    private static final SettingsStore settings = new SettingsStore(createSettings(), false);
    private static final OneShotRunner monitor = new OneShotRunner();
    public static final String defaultHost = null;
    /**
     * Element class for getUpdateServers, resolved on first use and cached here.
     */
    static Class updateServerClass;
    /**
     * Element class for getHttpsTestServers, resolved on first use and cached here.
     */
    static Class stringClass;

    public static boolean traceEnabled;

    public static boolean isMonitoring() {
        return monitor.isOpen();
    }

    /**
     * Maps every name load looks for to the codec that turns its config text into a value. List
     * settings split on commas into arrays, booleans and plain strings parse directly, and the
     * ranged integer parsers carry bounds, for example 1 and 100000 for MaxLogServerConnections or
     * 0 and Integer.MAX_VALUE for IdleTimeout.
     */
    private static ObjectHashMap createSettings() {
        ObjectHashMap result;

        result = new ObjectHashMap();
        result.put("IpDatabaseFile", new StringConverter());
        result.put("AcceptVersions", new StringConverter());
        result.put("MediaHostName", new StringConverter());
        result.put("UpdateServers", new DelimitedArrayCodec(new ServerAddressCodec(), ','));
        result.put("HttpTestServers", new DelimitedArrayCodec(new StringConverter(), ','));
        result.put("HttpsTestServers", new DelimitedArrayCodec(new StringConverter(), ','));
        result.put("UseJavaSockets", new BooleanConverter());
        result.put("ShowHiddenUi", new BooleanConverter());
        result.put("MaxLogServerConnections", new RangeIntParser(1, 100000));
        result.put("ProcessAffinity", new RangeIntParser(Integer.MIN_VALUE, Integer.MAX_VALUE));
        result.put("AllowUdp", new BooleanConverter());
        result.put("HttpIPs", new DelimitedArrayCodec(new StringConverter(), ','));
        result.put("AllowFastSwitch", new BooleanConverter());
        result.put("IdleTimeout", new RangeIntParser(0, Integer.MAX_VALUE));
        result.put("ForceExit", new BooleanConverter());
        result.put("UseCpuMonitor", new BooleanConverter());
        result.put("MaintainJavaThreadToPidMapping", new BooleanConverter());
        result.put("GlobalHost", new StringConverter());

        return result;
    }

    /**
     * Matches the upper-cased tag, so case does not matter: empty gives 0, TEST 1, INT 2, SIM 3,
     * and any other tag is logged as a failed check and gives 4. For example "sim" becomes "SIM"
     * and yields 3.
     */
    public static int getMode() {
        String tag;
        int result;

        tag = getVersionTag().toUpperCase();
        result = 0;
        if (tag.equals("")) {
            result = 0;
        }
        else if (tag.equals("TEST")) {
            result = 1;
        }
        else if (tag.equals("INT")) {
            result = 2;
        }
        else if (tag.equals("SIM")) {
            result = 3;
        }
        else {
            Assert.logCheck(false, new StringBuffer()
                                .append("{%]v/X")
                                .append(tag).toString());
            result = 4;
        }

        return result;
    }

    /**
     * Runs after the config has been parsed, so putIfAbsent keeps every value the config supplied
     * and fills only the rest. IdleTimeout falls back to 180000.
     */
    private static void applyDefaults() {
        String[] testServers;

        settings.putIfAbsent("UseCpuMonitor", new Boolean(true));
        settings.putIfAbsent("MaintainJavaThreadToPidMapping", new Boolean(true));
        settings.putIfAbsent("UseJavaSockets", new Boolean(false));
        // The HTTP and HTTPS test server lists share this one array.
        testServers = new String[] { "proxy.prirono.net", "proxy.prirono.org" };
        settings.putIfAbsent("HttpTestServers", testServers);
        settings.putIfAbsent("HttpsTestServers", testServers);
        // Two update servers on port 80 whose host names are "update" followed by the group tag
        // and then one of two domains, so the tag picks the host pair.
        settings.putIfAbsent("UpdateServers", new ServerAddress[] {
                                  new ServerAddress(new StringBuffer("update").append(versionTag).append(".prirono.net").toString(), 80)
                                , new ServerAddress(new StringBuffer("update").append(versionTag).append(".prirono.org").toString(), 80) });

        settings.putIfAbsent("MediaHostName", "127.0.0.1");
        settings.putIfAbsent("ShowHiddenUi", new Boolean(false));
        settings.putIfAbsent("AllowUdp", new Boolean(true));
        settings.putIfAbsent("AllowFastSwitch", new Boolean(false));
        settings.putIfAbsent("ForceExit", new Boolean(true));
        settings.putIfAbsent("IdleTimeout", new Integer(180000));
    }

    /**
     * Records the session's group as the version tag, walks every setting name in the codec map,
     * asks the program config for its text and stores the decoded value. Names the config does not
     * supply are left for applyDefaults, which runs once the walk ends.
     */
    public static void load(AbstractSession session) {
        boolean assertLoc0;
        EntryIterator it;
        boolean callback;
        ConfigNode config;

        assertLoc0 = traceEnabled;
        versionTag = session.getGroup();
        it = settings.defaults.getRoot();
        config = session.getProgram();
        callback = !assertLoc0;
        while (true) {
            if (callback) {
                if (!it.hasNext()) {
                    applyDefaults();
                    return;
                }
            }

            callback = true;

            String name = (String)it.next();
            Codec codec = (Codec)settings.defaults.get(name);
            // A null fallback means a setting absent from the config comes back as null and is
            // skipped here.
            String property = config.decode(name, null);
            if (property != null) {
                try {
                    settings.put(name, codec.decode(property));
                }
                catch (ParseException2 pe) {
                    LogFacade.logSimple(new StringBuffer()
                                  .append("{%]nVO")
                                  .append(property)
                                  .append("{%]Zce")
                                  .append(pe).toString()
                        , 10);
                }
            }
        }
    }

    /**
     * Resolves the ServerAddress class once and caches it, then builds a ServerAddress[] from the
     * stored UpdateServers value through ArrayUtils.newTypedArray.
     */
    public static ServerAddress[] getUpdateServers() {
        Class type;

        type = updateServerClass;
        if (type == null)
            try {
                type = Class.forName("prirono.ServerAddress");
            }
            catch (ClassNotFoundException cnfe) {
                throw new NoClassDefFoundError(cnfe.getMessage());
            }

        updateServerClass = type;

        return (ServerAddress[])ArrayUtils.newTypedArray(type, (Object[])settings.get("UpdateServers"));
    }

    /**
     * Same pattern as the other list getters, but with String.class given directly.
     */
    public static String[] getHttpTestServers() {
        return (String[])ArrayUtils.newTypedArray(String.class, (Object[])settings.get("HttpTestServers"));
    }

    /**
     * Resolves the String class once, caches it, and builds a String[] from the stored
     * HttpsTestServers value.
     */
    public static String[] getHttpsTestServers() {
        Class type;

        type = stringClass;
        if (type == null) {
            try {
                type = Class.forName("java.lang.String");
            }
            catch (ClassNotFoundException cnfe) {
                throw new NoClassDefFoundError(cnfe.getMessage());
            }
        }
        stringClass = type;

        return (String[])ArrayUtils.newTypedArray(type, (Object[])settings.get("HttpsTestServers"));

    }

    /**
     * Builds the FAQ URL from the version tag and the language of the current message locale,
     * adding a variant parameter only when the client variant is not empty. Every parameter ends
     * with an ampersand, so with language en and variant v the query reads lang=en&variant=v&.
     */
    public static Url getFaqUrl() {
        boolean assertLoc0 = traceEnabled;

        try {
            ClientSettings settings = ClientSettings.getInstance();
            String variant = settings.getVariant();
            Url url = new Url(new StringBuffer()
                              .append("http://www.prirono.com/faq")
                              .append(versionTag).append(".asp?")
                              .append("lang=")
                              .append(Messages.getLocale().getLanguage())
                              .append("&")
                              .append("".equals(variant) ? "" : new StringBuffer().append("variant=").append(variant).append("&").toString()).toString());

            if (assertLoc0)
                Waiter.debugFlag = !Waiter.debugFlag;

            return url;
        }
        catch (MalformedURLException mue) {
            throw new RuntimeException(mue);
        }
    }

    public static String getVersionTag() {
        return versionTag;
    }

    public static int getIdleTimeout() {
        // Parsed values pass through a parser bounded below by 0, and the default is 180000.
        Integer size = (Integer)settings.get("IdleTimeout");
        return size.intValue();
    }

    public static boolean isForceExit() {
        Boolean force = (Boolean)settings.get("ForceExit");
        return force.booleanValue();
    }

    /**
     * True only when UseCpuMonitor is set and WaitSupport reports that it is not already using its
     * monitor.
     */
    public static boolean shouldMonitorCpu() {
        boolean result;

        result = false;

        Boolean monitor = (Boolean)settings.get("UseCpuMonitor");
        if (monitor.booleanValue() && WaitSupport.isUsingMonitor() == false)
            result = true;

        return result;
    }

    public static boolean isMaintainJavaThreadToPidMapping() {
        Boolean maintain = (Boolean)settings.get("MaintainJavaThreadToPidMapping");
        return maintain.booleanValue();
    }

    /**
     * Sets the tag only while it is unset; a second call logs a failed check and keeps the first
     * value.
     */
    public static void setVersionTag(String tag) {
        Assert.logCheck(versionTag == null);
        if (versionTag == null) {
            versionTag = tag;
        }
    }

}
