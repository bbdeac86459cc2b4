package prirono;

import java.net.InetAddress;

/**
 * <pre>
 * Contains platform-dependent information.
 * </pre>
 */
public interface PlatformInfo2 {

    /**
     * One instance is chosen per JVM by PlatformSelector.
     */
    InetAddress toInetAddress(byte[] ipAddress);

    boolean sameValue(Object obj);

    boolean isEnabled();

    Connection getDefaultSink();

    String getName();

    String getHomeDir();

    String getThreadName(Thread t);

    String getVendor();

    boolean isWindows();

    String getOsName();

    String getOsVersion();

    boolean hasFeatureI();

    boolean hasFeatureJ();

    boolean hasFeatureK();

    boolean hasFeatureL();
}
