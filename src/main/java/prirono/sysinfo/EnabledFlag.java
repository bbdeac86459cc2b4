/*
 * Holds one private flag, initially true, with no way to read or change it.
 */
package prirono.sysinfo;

public class EnabledFlag
{
	private boolean enabled = true;
}
