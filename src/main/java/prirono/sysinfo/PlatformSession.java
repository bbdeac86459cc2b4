/*
 * Transport wrapper over a connection, created under the name "hack". It holds an object map store
 * and an active flag that starts true.
 */
package prirono.sysinfo;

import prirono.Connection;
import prirono.Waiter;
import prirono.ObjectHashMap;
import prirono.WrappingTransport;

public class PlatformSession extends WrappingTransport {
    ObjectHashMap store = new ObjectHashMap();
    private boolean active = true;
    public static boolean swapFlag = false;
    public PlatformSession(Connection connection) {
		super("hack",connection);
		if ( swapFlag ) Waiter.debugFlag = !Waiter.debugFlag;
    }
}
