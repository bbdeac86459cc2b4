/*
 * Holds a static on/off switch and two native lookups: the platform name and an environment value.
 */
package prirono.p.cjava;

public class CMisc {
    public static boolean enabled = false;

    public static native String getPlatformName();
    public static native String getEnv(String property);

}
