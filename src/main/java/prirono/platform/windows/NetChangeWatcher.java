/*
 * Waits for changes to the network route table or address list. flush arms one route and one
 * address notification, each tied to an overlapped structure and its own event. isAvailable then
 * blocks on the stop, route and address events, and it cancels pending notifications when it
 * returns. flush must therefore run again before each wait. stop closes the lifecycle once, wakes
 * any waiter and then frees the native resources under the same lock.
 */
package prirono.platform.windows;

import prirono.Base;
import prirono.LogFacade;
import prirono.Selectable;
import prirono.Waiter;
import prirono.win32_src.clientui.WinApi;
import prirono.win32_src.noobfs.WindowsError;

/**
 * Implements the Selectable interface, using NotifyRouteChange and
 * NotifyAddrChange.
 */
public class NetChangeWatcher extends Base implements Selectable {

	private static String logTag = "{%]LSq";
    private int stopEvent;
	private int routeEvent;
	private int addrEvent;
	private int routeOverlapped;
	private int addrOverlapped;
	private int addrHandle;
	private int routeHandle;
	Waiter lock;
	/**
	 * Each handle is zeroed after CancelIo, so a repeated call skips it; a WindowsError is logged
	 * rather than thrown.
	 */
	private void cancelNotifications() {
		try {
			if (routeHandle != 0) {
				WinApi.CancelIo(routeHandle);
				routeHandle = 0;
			}
			if (addrHandle != 0) {
				WinApi.CancelIo(addrHandle);
				addrHandle = 0;
			}
		} catch (WindowsError e) { LogFacade.log(e, null, 5, logTag); }
	}
	public NetChangeWatcher() {
		super();
	lock = new Waiter();
	   boolean reversed = BrowserLauncher.reversed;
		stopEvent = WinApi.CreateEvent(true, false);
		routeEvent = WinApi.CreateEvent(false, false);
		addrEvent = WinApi.CreateEvent(false, false);
		routeOverlapped = WinApi.allocOverlapped(routeEvent);
		addrOverlapped = WinApi.allocOverlapped(addrEvent);
		addrHandle = 0;
		routeHandle = 0;
		
	      if (reversed)
	          Waiter.debugFlag = !Waiter.debugFlag;
	}

	/**
	 * The previous notifications are cancelled and both events reset before re-arming, so a signal
	 * left over from an earlier change cannot end the next wait at once.
	 */
	public void flush() {
		synchronized (lock) {
			if (state.isTerminal()) 
				return;
			
			cancelNotifications();
			WinApi.ResetEvent(routeEvent);
			WinApi.ResetEvent(addrEvent);
			routeHandle = WinApi.NotifyRouteChange(routeOverlapped);
			addrHandle = WinApi.NotifyAddrChange(addrOverlapped);
		}
	}

	public boolean isAvailable(int timeout) {
		synchronized (lock) {
			if (state.isTerminal()) 
				return false;
			
			int[] waitEvents = new int[] { stopEvent, routeEvent, addrEvent };
			LogFacade.log("{%]qH8" + timeout + "{%]Z2e", null, 15, logTag);
			// The result is the index of the signalled event in waitEvents: 1 is the route event
			// and 2 the address event. Every result other than 0 and 258 returns true.
			int result = WinApi.WaitForMultipleObjects(waitEvents, false, timeout);
			LogFacade.log("{%]lEb" + result, null, 15, logTag);

			try {
				if (result == 0) { // stop event signalled
					LogFacade.log("{%]tTQ", null, 15, logTag);
					return false;
				} else if (result == 258) { // WAIT_TIMEOUT
					LogFacade.log("{%]WS3", null, 15, logTag);
					return false;
				} else {
					LogFacade.log("{%]erM", null, 15, logTag);
					return true;
				}
			} finally {
				cancelNotifications();
			}
		}
	}

	public void stop() {
		if (!state.close())
			return;

		
		LogFacade.log("{%]Efe", null, 15, logTag);
		// The stop event is signalled before taking the lock, so a thread blocked in isAvailable,
		// which holds the lock, wakes up and releases it instead of running until its timeout.
		WinApi.SetEvent(stopEvent);
		synchronized (lock) {
			cancelNotifications();
			WinApi.CloseHandle(stopEvent);
			WinApi.CloseHandle(routeEvent);
			WinApi.CloseHandle(addrEvent);
			WinApi.freeOverlapped(routeOverlapped);
			WinApi.freeOverlapped(addrOverlapped);
		}
	}

}
