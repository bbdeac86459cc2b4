/*
 * Tracks a count of active worker threads against an accumulated time value, guarded by the
 * object's own monitor. Threads join with updateThreads(true), waiting while the budget is paused
 * or finished, and leave with updateThreads(false); addTime adds to increaseTime. When
 * increaseTime equals the thread count and frozen is false, the budget becomes finished and all
 * waiters wake. From then on checkNotBusy, and with it addTime, track and getLimit, prints a
 * thread dump to stderr and throws.
 */
package prirono;

/** Coordinates worker threads against a shared time counter. */
class TimeBudget
{
    public long limit = 1000000L;
    
    private IdentitySet lock = new IdentitySet();
    private int threadCount = 0;
    
    private long increaseTime = 0;
    private boolean paused = false;

    public boolean frozen = false;
    private boolean finished = false;
    private Waiter counter = new Waiter();

    TimeBudget()
    {
        boolean debugWaits = WaitSupport.debugWaits;
        if (Waiter.debugFlag)
            WaitSupport.debugWaits = !debugWaits;
    }

    void addTime(int millis)
    {
        synchronized (this)
        {
            // Reentrant: checkNotBusy locks this same monitor, which the caller already holds.
            checkNotBusy();
            increaseTime += millis;
            // Only positive additions can finish the budget; zero or negative ones just adjust the
            // sum.
            if (millis > 0)
                notifyIfDone();
        }
    }

    private void notifyIfDone()
    {
        Assert.ensure(Thread.holdsLock(this));
        // E.g. with two registered threads, increaseTime reaching exactly 2 marks the budget
        // finished, unless it is frozen.
        if (increaseTime == threadCount && !frozen)
        {
            finished = true;
            notifyAll();
        }
    }

    /**
     * Uses its own IdentitySet lock, separate from this object's monitor; plus asserts the monitor
     * was newly added, otherwise it asserts the monitor is already present.
     */
    void track(MonitorLock monitor,boolean plus)
    {
        checkNotBusy();
        synchronized (lock)
        {
            if (plus)
            {
                Assert.ensure(lock.addIfAbsent(monitor));
                if (WaitSupport.debugWaits)
                    Assert.ensure(lock.contains(monitor));
            }
            else
                Assert.ensure(lock.contains(monitor));
        }
    }

    void updateThreads(boolean up)
    {
        synchronized (this)
        {
            if (up)
            {
                // New threads wait while paused or finished; an interrupt ends the wait by being
                // wrapped in a RuntimeException.
                while (paused || finished)
                {
                    try
                    {
                        wait();
                    }
                    catch (InterruptedException iw)
                    {
                        throw new RuntimeException(iw);
                    }
                }

                threadCount++;
            }
            else
            {
                threadCount--;
                Assert.ensure(threadCount >= 0);
                // A thread leaving lowers the count and can thereby satisfy the finish condition.
                notifyIfDone();
            }
        }
    }

    String describe()
    {
        return "increaseTimeReady:"+increaseTime+". Threads:"+threadCount;
    }

    long getLimit()
    {
        checkNotBusy();
        return limit;
    }

    /**
     * Throws as soon as the budget is paused or finished, after printing the counters and a dump
     * of all threads to stderr.
     */
    void checkNotBusy()
    {
        synchronized (this)
        {
            if (paused || finished)
            {
                System.err.println("{%]Z0i"+describe()+"{%]ZAy"+ThreadDump.dumpThreads());
                throw new RuntimeException();
            }
        }
    }
}
