/*
 * Removes each source that reports completion from the shared pending set, under the connection
 * lock, and wakes the waiter once the set is empty, or on any completion when not every source is
 * needed.
 */
package prirono;

final class CompletionCallback implements Callback
{
    final CompletionWaiter owner;
	private final IdentitySet resultMap;
    private final boolean allNeeded;

	CompletionCallback( CompletionWaiter owner, IdentitySet pendingOps, boolean waitForAll )
	{
		this.owner = owner;
		this.resultMap  = pendingOps;
		this.allNeeded = waitForAll;
	}

    public void accept(Object src)
    {
        synchronized (owner.connection.getLock())
        {
            this.resultMap.remove( src );

            if (this.resultMap.size() == 0 || !this.allNeeded)
                owner.connection.getLock().signal();
        }
    }
}
