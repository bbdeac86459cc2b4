/*
 * Tracks program exit as a small state machine guarded by one Waiter: onExit moves to exiting once
 * and starts two exit tasks, and onShutdown marks done and wakes every thread waiting on the lock.
 */
package prirono;

public class ExitHandler
	{
	private final int idle = 0, exiting = 1, done = 2;
	private Waiter lock = new Waiter();
	private int state = idle;

	public void onExit()
		{
		synchronized (lock)
			{
			LogFacade.log("{%]1jM", null, 15, "{%]AF7");
			if (state == exiting) return;  // ignore duplicate callbacks
			state = exiting;
			}
		// Both tasks are started outside the synchronized block, so they never begin while this
		// thread holds the lock.
		new ExitTimeoutTask(this, "prgexit1").start();
		new ShutdownTimer(this, "prgexit2", 10).start();
		}

	public void onShutdown()
		{
		synchronized (lock)
			{
			LogFacade.log("{%]zGN", null, 15, "{%]AF7");
			state = done;
			// Waking all waiters lets each thread blocked on the lock see the done state.
			lock.signalAll();
			}
		}

	// accessors for the exit tasks
	static Waiter lockOf(ExitHandler handler)
		{
		return handler.lock;
		}

	static int stateOf(ExitHandler handler)
		{
		return handler.state;
		}
	}
