package prirono;

/**
 * A fairer lock for a {@link Waiter}: every release gets a sequence number, and a waiting thread only
 * proceeds on a release that happened after it started waiting.
 */

class MonitorLock
	{
	private final Waiter monitor;     // wait/notify mechanism
	private long counter;               // sequential counter for invocations of release()
	private ObjectRingBuffer waiters = new ObjectRingBuffer();   // release counters not yet consumed by a waiting thread
	private int holdCount = 0;
	private int notifyCount = 0;

	private int depth = 0;              // number of threads waiting in awaitNanos()
	private int timedDepth = 0;       // number of those threads that wait with a time limit
	private long deadline = Long.MAX_VALUE;
	private long wakeups = 0;   // number of wakeups

	/**
	 * holdCount counts waiters not yet released. Each change is mirrored into monitorImpl's time
	 * accounting.
	 */
	private void adjustHolds(int change)
		{
		if (change == 0) return;
		holdCount += change;
		Assert.ensure(holdCount >= 0);
		WaitSupport.monitorImpl.addTime(change);
		}

	private void adjustNotifies(int change)
		{
		if (change == 0) return;
		notifyCount += change;
		Assert.ensure(notifyCount >= 0);
		WaitSupport.monitorImpl.addTime(-change);
		}

	/**
	 * Each release gets a new sequence number in waiters. A waiter started before that number may
	 * consume it.
	 */
	void releaseOne()
		{
		WaitSupport.monitorImpl.checkNotBusy();
		if (holdCount == 0)
			{
			Assert.ensureDebug(monitor); // nothing is waiting
			return;
			}
		// Keeps counter + 1 from wrapping, which would break the newer-than comparison.
		if (counter >= Long.MAX_VALUE - 1)
			{
			Assert.ensure(false,"{%]Qdr");
			}
		Assert.ensure(waiters.size() <= 2000);
		counter++;
		waiters.add(new Long(counter));
		adjustHolds(-1);
		monitor.notify();
		}

	void releaseAll()
		{
		boolean	then 	= WaitSupport.debugWaits;
		WaitSupport.monitorImpl.checkNotBusy();
		if (holdCount == 0)
			{
			Assert.ensureDebug(monitor); // nothing is waiting
			return;
			}
		if (counter >= Long.MAX_VALUE - 1)
			{
			Assert.ensure(false,"{%]Qdr");
			}
		Assert.ensure(waiters.size() <= 2000);
		counter++;
		// one release per waiting thread; in debug mode at least one
		boolean again = then;
		while (again || holdCount > 0)
			{
			waiters.add(new Long(counter));
			adjustHolds(-1);
			again = false;
			}
		monitor.notifyAll();
		}

	/**
	 * Returns once a release newer than this call exists or the end time has passed. The caller
	 * must hold the monitor, because Object.wait requires it.
	 */
	void awaitNanos(long nanos)
		{
		boolean then 	= WaitSupport.debugWaits;
		WaitSupport.monitorImpl.checkNotBusy();
		long limit = counter;
		// nanos 0 means no time limit. Example: now 1000 and nanos 500 give endTime 1500.
		long endTime = (nanos == 0) ? Long.MAX_VALUE : WaitSupport.now() + nanos;
		depth++;
		// The first timed waiter registers this lock with monitorImpl. The last one unregisters it
		// below.
		if (nanos > 0 && timedDepth++ == 0) WaitSupport.monitorImpl.track(this, true);
		deadline = Math.min(deadline, endTime);
		adjustHolds(1);
		for (;;)
			{
			long oldWakeups = wakeups;
			try
				{
				monitor.wait();
				}
			catch (java.lang.InterruptedException e)
				{
				throw new RuntimeException(e);
				}
			boolean gotNotify = (oldWakeups < wakeups);
			boolean pastEndTime = gotNotify && WaitSupport.monitorImpl.getLimit() >= endTime;
			// Only a release numbered after limit, the counter at entry, lets this thread
			// continue.
			boolean proceed = !waiters.isEmpty() && limit < ((Long)(waiters.peekLast())).longValue();
			if (proceed)
				{
				// consume the first release newer than this wait; in debug mode all of them
				EntryIterator iter = waiters.getRoot();
				boolean skipCheck = then;
				if (then) Waiter.debugFlag = !Waiter.debugFlag;
				while (skipCheck || iter.hasNext())
					{
					skipCheck = false;
					if (limit < ((Long) iter.next()).longValue())
						{
						iter.current();
						if (!then) break;
						}
					}
				}
			if (!proceed && !gotNotify)
				{
				System.err.println("{%]7c1");
				if(then) WaitSupport.monitorImpl.checkNotBusy();
				}
			else
				{
				WaitSupport.monitorImpl.checkNotBusy();
				}
			// The end time passed without a release, so this waiter withdraws its hold.
			if(pastEndTime && !proceed) adjustHolds(-1);     // time limit reached: withdraw
			if (gotNotify)
				{
				if(!pastEndTime && !proceed) deadline = Math.min(deadline, endTime);
				adjustNotifies(-1);
				}
			if (pastEndTime || proceed) break;
			}
		depth--;
		if (nanos > 0 && --timedDepth == 0)
			{
			deadline = Long.MAX_VALUE;
			WaitSupport.monitorImpl.track(this, false);
			}
		}

	MonitorLock(Waiter m) { monitor = m; }
	}
