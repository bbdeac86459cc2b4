/*
 * Holds one global switch, enabled, in addition to what PlatformInfo provides.
 */
package prirono;

public class DebugFlags extends PlatformInfo
{
    public static boolean enabled;
}
