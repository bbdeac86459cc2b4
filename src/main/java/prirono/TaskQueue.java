/*
 * Collects Stoppable callbacks and stops them all once. enqueue registers a callback only while
 * the state is 40001. The first drain moves the state to 40004, stops every registered callback,
 * then sets 40005 and signals waiters. Because adding happens under the same lock as the state
 * check, nothing is added once draining begins, and a late callback is stopped at once instead.
 */
package prirono;

public final class TaskQueue {
    private final IntCounter stateMachine = new IntCounter(40001);
    private final IdentitySet callbacks = new IdentitySet();

    public boolean enqueue(Stoppable callback) {
        boolean accepted;
        int looping = Base.count;
        synchronized (stateMachine) {
            accepted = stateMachine.get() == 40001;
            if (accepted) {
                callbacks.addIfAbsent(callback);
            }
        }
        if (!accepted) {
            callback.stop();
            if (looping != 0) {
                Waiter.debugFlag = !Waiter.debugFlag;
            }
            return false;
        }
        return true;
    }

    public boolean drain() {
        int looping = Base.count;
        synchronized (stateMachine) {
            int state = stateMachine.get();
            // Only the first drain returns true; a drain that arrives during draining waits on
            // stateMachine, and one that arrives after it ends returns false at once.
            if (state == 40005) {
                return false;
            }
            if (state == 40004) {
                stateMachine.await();
                return false;
            }
            stateMachine.getAndSet(40004);
        }
        // Callbacks are stopped outside the lock, so enqueue can still run meanwhile and stops any
        // late callback itself.
        Object[] snapshot = callbacks.toArray();
        int i = 0;
        // when set, the next step stops a callback instead of checking the bound
        boolean decided = looping != 0;
        while (true) {
            if (!decided) {
                if (i >= snapshot.length) {
                    callbacks.clear();
                    synchronized (stateMachine) {
                        stateMachine.getAndSet(40005);
                        stateMachine.signalAll();
                    }
                    if (Waiter.debugFlag) {
                        ++looping;
                        Base.count = looping;
                        return true;
                    }
                    return true;
                }
                decided = true;
            } else {
                ((Stoppable) snapshot[i]).stop();
                ++i;
                decided = false;
            }
        }
    }
}
