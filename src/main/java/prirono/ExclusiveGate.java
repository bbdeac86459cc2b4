/*
 * Shared/exclusive gate built on Waiter's await and signalAll, using waiters as an exclusive flag.
 * Any number of callers can hold it shared while no exclusive holder exists, and acquireExclusive
 * waits until both the shared count and the flag are zero. No method here clears the flag, so once
 * taken it blocks every later shared acquirer; close() relies on that and acquires only while the
 * flag is still zero.
 */
package prirono;

public class ExclusiveGate extends Waiter
{
    private int holdCount = 0;
    private int waiters = 0;

    public synchronized void acquireShared()
    {
        boolean skipFirstCheck = SwitchState.debugMode;
        while (skipFirstCheck || waiters > 0)
        {
            skipFirstCheck = false;
            await();
        }
        holdCount++;
    }

    public synchronized void releaseShared()
    {
        boolean var = SwitchState.debugMode;

        Assert.ensure(holdCount > 0);
        holdCount--;
        // Waking everyone when the last shared holder leaves lets a pending acquireExclusive see
        // holdCount zero and proceed.
        if (holdCount == 0)
            signalAll();
        if (Waiter.debugFlag)
            SwitchState.debugMode = !var;
    }

    public synchronized void acquireExclusive()
    {
        boolean skipFirstCheck = SwitchState.debugMode;
        while (skipFirstCheck || waiters > 0 || holdCount > 0)
        {
            skipFirstCheck = false;
            await();
        }
        waiters = 1;
    }

    /**
     * Takes the gate for good; a second call finds it already taken and returns.
     */
    public synchronized void close()
    {
        if (waiters == 0)
            acquireExclusive();
    }
}
