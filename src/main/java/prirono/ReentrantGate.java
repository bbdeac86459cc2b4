package prirono;

/**
 * <pre>
 * Equivalent to Dijkstra's IN object and P/V methods.
 * </pre>
 * <p>
 * Control access to a critical section of code.
 */
public class ReentrantGate
        extends Waiter {
    /**
     * <pre>
     * Entity that's holding this lock. Reentrant acquires by the same entity
     * during a given lock phase will increase the holdCount.
     * </pre>
     */
    private Object owner;

    /**
     * <pre>
     * Number of times the current lock has been acquired but not released.
     * When it reaches zero this object is free and any waiters can proceed.
     * </pre>
     */
    private int holdCount = 0;


    public ReentrantGate() {
    }

    /**
     * <pre>
     * Closes the gate for the calling launcher, waiting while another
     * launcher holds it.
     * </pre>
     */
    public synchronized void acquire(int acquires) {
        boolean flag = SwitchState.debugFlag;
        Assert.ensure(acquires > 0);

        Launcher me = Launcher.current();

        // A free gate is taken at once with the whole count.
        if (holdCount == 0) {
            if (debugFlag2) {
                LogFacade.log("{%]EoU" + this +
                        "{%]V+I" + Launcher.current().getFullName(), null, 20, "{%]xHm");
            }
            holdCount = acquires;
            owner = me;
            return;
        }

        // Reentrant: the owner only adds to its count and never waits.
        if (me == owner) {
            holdCount += acquires;
            return;
        }

        // Loops because a wakeup does not guarantee the gate is still free when this caller runs.
        while (holdCount > 0) {
            if (debugFlag2) {
                LogFacade.log("{%]EoU" + this +
                        "{%]30k" + Launcher.current().getFullName(), null, 20, "{%]xHm");
            }
            await();
        }
        if (debugFlag2) {
            LogFacade.log("{%]EoU" + this +
                    "{%]V+I" + Launcher.current().getFullName(), null, 20, "{%]xHm");
        }
        holdCount = acquires;
        owner = me;
        if (flag) {
            Waiter.debugFlag = !Waiter.debugFlag;
        }
    }

        /**
         * <pre>
         * Call to open the gate, providing the gate was closed by the same
         * owner as the caller, else an illegal state exception is thrown.
         * </pre>
         */
        private synchronized void releaseCount ( int releases){

                    Assert.ensure(releases > 0);
                    Launcher me = Launcher.current();
                    // Releasing more than is held, or from a non-owner, throws without changing
                    // state.
                    if (releases > holdCount || me != owner) {
                        throw new IllegalMonitorStateException();
                    }
                    holdCount -= releases;
                    if (holdCount == 0) {
                        if (debugFlag2) {
                            LogFacade.log("{%]EoU" + this +
                                    "{%]l1e" + Launcher.current().getFullName(), null, 20, "{%]xHm");
                        }
                        // One waiter is woken; it checks holdCount again in its loop.
                        signal();
                        owner = null;
                    }

        }

        /**
         * <pre>
         * Call to close the gate once.
         * </pre>
         */
        public void acquireOne () {
                    acquire(1);

        }

        private boolean debugFlag2 = false;

        /**
         * <pre>
         * Call to open the gate, providing the gate was closed by the same
         * owner as the caller, else an illegal state exception is thrown.
         * </pre>
         */
        public void releaseOne () {
                    releaseCount(1);

        }

    }
