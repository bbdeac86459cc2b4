/*
 * Desktop platform built on the Unix base. It reports not connected but ready and open, and
 * creates console callbacks. isBlocked logs the URL and returns true without opening it, and start
 * runs a process monitor. Mapping threads to tasks is delegated to a ThreadPidMapper, which exists
 * only when the selected platform has a thread MX bean.
 */
package prirono.sysinfo;

import java.io.OutputStream;

import prirono.Callbacks;
import prirono.Waiter;
import prirono.LogFacade;
import prirono.PlatformSelector;
import prirono.unix.UnixPlatform;

public class DesktopPlatform extends UnixPlatform {
    public OutputStream outputStream = null;
    private final ProcessMonitor processMonitor=new ProcessMonitor();
    private final EnabledFlag enabledFlag = new EnabledFlag();

    /**
     * Created only when the selected platform reports secure; otherwise setRelay does nothing and
     * threadIdOfTask returns 0.
     */
    private final ThreadPidMapper threadPidMapper= 
        ( PlatformSelector.getPlatform().hasThreadMXBean() ) ? new ThreadPidMapper() : null;

    public static boolean swapFlag = false;
    public DesktopPlatform() {
		super();
		if ( swapFlag ) Waiter.debugFlag = !Waiter.debugFlag;
    }

    public boolean isConnected() {
        return false;
    }
    public boolean isReady() {
        return true;
    }
	protected Callbacks createCallbacks() {
		return new ConsoleStatusListener();
	}
    public boolean isBlocked(String url) {
        LogFacade.logTagged("{%]Y7n"+url+"{%]6b+",5,"{%]4a8");
		return true;
	}
    public boolean isOpen() { return true; }
    public void setRelay(boolean relay) {
	if (threadPidMapper != null)  threadPidMapper.updateMapping(relay); 
    }
    /**
     * With no mapper, every task id maps to 0.
     */
    public long threadIdOfTask(int taskId) { return threadPidMapper != null ? threadPidMapper.threadIdOfTask(taskId) : 0; }
    public void start() { processMonitor.start(); }
    /**
     * This platform supplies no authenticator; callers get null.
     */
    public NtlmAuthenticator getMetrics() {
    	return null;
	}
}
