/*
 * Routes waiting, notifying and sleeping either to the plain Java monitor methods or, when
 * useMonitor is set, to a MonitorLock attached lazily to each Waiter and a shared TimeBudget. On
 * the plain path, callers of waitOn, notifyOne and notifyAllOn must hold the Waiter's monitor,
 * since Object.wait and notify throw IllegalMonitorStateException otherwise.
 */
package prirono;

import prirono.sysinfo.PlatformSelector;

public class WaitSupport
	{
	static TimeBudget monitorImpl;
	private static boolean useMonitor = false;
	public static boolean debugWaits;

	private static MonitorLock monitorOf(Waiter waiter)
		{
		// The MonitorLock is created on first use and stored in the waiter's lockObject, so later
		// calls on the same waiter share its release counter and waiter queue.
		if (waiter.lockObject == null) waiter.lockObject = new MonitorLock(waiter);
		return (MonitorLock)waiter.lockObject;
		}

	public static void waitOn(Waiter waiter, long nanos)
		{
		if (useMonitor)
			{
			monitorOf(waiter).awaitNanos(nanos);
			if (!debugWaits) return;
			}
		try
			{
			long millis = ((nanos + 9) / 10) * 10; // wait at least as long as requested, but whole 10ms multiples
			// An interruption is logged and the method returns as if the wait had ended.
			waiter.wait(millis);
			}
		catch (java.lang.InterruptedException e) { LogFacade.log(e, null, 5, "{%]lFM"); }
		}

	public static void notifyOne(Waiter waiter)
		{
		if (useMonitor)
			{
			monitorOf(waiter).releaseOne();
			}
		else
			waiter.notify();
		}

	public static void notifyAllOn(Waiter waiter)
		{
		if (useMonitor)
			{
			monitorOf(waiter).releaseAll();
			if (!debugWaits) return;
			}
		waiter.notifyAll();
		}

	public static void sleep(long millis)
		{
		if (useMonitor)
			{
			Waiter temp = new Waiter();
			// A fresh private Waiter that no other thread can notify serves only as a timed wait.
			synchronized (temp) { temp.awaitFor(millis); }
			}
		else
			PlatformSelector.getHost().sleep((int)millis);
		}

	public static void sleepFor(int millis)
		{
		// The paused state is cleared for the sleep and set back to true in finally, even if the
		// sleep throws.
		setPaused(false);
		try
			{
			PlatformSelector.getHost().sleep(millis);
			}
		finally
			{ setPaused(true); }
		}

	public static long now()
		{
		// Time comes from the TimeBudget limit under the monitor scheme, and from
		// Diagnostics.serverTime otherwise.
		return useMonitor ? monitorImpl.getLimit() : Diagnostics.serverTime();
		}

	public static void setPaused(boolean state)
		{
		if (useMonitor)
			{
			monitorImpl.updateThreads(state);
			ThreadDump.markWaiting(state);
			}
		}

	public static void setPausedQuiet(boolean state)
		{
		// Same as setPaused, but without marking the thread in ThreadDump.
		if (useMonitor) monitorImpl.updateThreads(state);
		}

	public static boolean isUsingMonitor() { return useMonitor; }
	}
