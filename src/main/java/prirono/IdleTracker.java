/*
 * Tracks activity for idle detection. enter and exit keep a count of nested active sections, and
 * touch and the outermost exit record the last-active time; each change signals the shared Waiter
 * lock. submit queues work in a pending list under that lock. start launches one PollingThread
 * given this tracker. Package-level static accessors expose the lock, count, timestamp, pending
 * list and idle flag, and isIdle reads that flag under the lock.
 */
package prirono;

/**
 * Detects idle condition. Activity is tracked through nested enter() and
 * exit() calls and through touch(); start() launches the detector thread.
 */
public class IdleTracker implements Tracked {

	/**
	 * Appends under lock, so any code draining pending must hold the same lock.
	 */
	public void submit(Runnable op) {
		synchronized (lock) {
			pending.addLast(op);
		}
	}

	public void touch() {
		LogFacade.log("{%]QhI", null, 0x000f, tag);
		synchronized (lock) {
			// Diagnostics.currentTime follows WaitSupport's clock when that is in use, otherwise
			// the host time.
			lastActive = Diagnostics.currentTime();
			lock.signal();
		}
	}

	public void enter() { // increment nestCount
		boolean flag = enabled;
		synchronized (lock) {
			if (nestCount == 0)
				LogFacade.log("{%]Ii8", null, 0x000f, tag);
			nestCount++;
			lock.signal();
		}
		if (Waiter.debugFlag)
			enabled = !flag;
	}

	public void exit() { // decrement nestCount
		boolean flag = enabled;
		synchronized (lock) {
			// Ensures the count never goes negative; only the exit that brings it back to zero
			// records activity.
			--nestCount;
			Assert.ensure(nestCount >= 0);
			if (nestCount == 0) {
				LogFacade.log("{%]PUP", null, 0x000f, tag);
				lastActive = Diagnostics.currentTime();
				lock.signal();
			}
		}
		if (flag)
			Waiter.debugFlag = !Waiter.debugFlag;
	}

	public IdleTracker() {
		super();
		// The count starts at 1, so the tracker counts as active until a first exit; lastActive
		// holds Integer.MIN_VALUE until the first touch or outermost exit.
		nestCount = 1;
		lastActive = Integer.MIN_VALUE;
		lock = new Waiter();
		pending = new LinkedObjectList();
	}

	public static boolean enabled = false;

	public void start() {
		// The check and set happen under lock, so concurrent calls launch only one thread.
		synchronized (lock) {
			if (started)
				return;
			started = true;
		}

		PollingThread t = new PollingThread(this, "idle detector");
		t.start();
	}

	public boolean isIdle() {
		synchronized (lock) {
			return idle;
		}
	}

	private int nestCount;
	private long lastActive;
	private Waiter lock;
	private boolean started;
	private boolean idle;
	private static String tag = "{%]K/s";
	static String getTag() {
		return tag;
	}
	static Waiter getLock(IdleTracker tracker) {
		return tracker.lock;
	}
	static int getNestCount(IdleTracker tracker) {
		return tracker.nestCount;
	}
	static long getLastActive(IdleTracker tracker) {
		return tracker.lastActive;
	}
	static boolean isIdleFlag(IdleTracker tracker) {
		return tracker.idle;
	}
	static void setIdleFlag(IdleTracker tracker, boolean idle) {
		tracker.idle = idle;
	}
	private LinkedObjectList pending;
	static LinkedObjectList getPending(IdleTracker tracker) {
		return tracker.pending;
	}

}
