package prirono.sysinfo;

import prirono.Connection;
import prirono.Flags;
import prirono.ObjectHashMap;
import prirono.WrappingTransport;

/**
 * Wraps a connection in a WrappingTransport named "hack"; store starts empty and active starts
 * true.
 */
public class PlatformSession extends WrappingTransport {
    ObjectHashMap store = new ObjectHashMap();
    private boolean active = true;
    public static boolean swapFlag = false;
    public PlatformSession(Connection connection) {
		super("hack",connection);
		if ( swapFlag ) Flags.debugFlag = !Flags.debugFlag;
    }
}
