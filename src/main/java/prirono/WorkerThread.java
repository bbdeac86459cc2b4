package prirono;

import prirono.sysinfo.PlatformSelector;

/** A thread which can be reused to run a sequence of
  * tasks.
  */
public class WorkerThread extends Thread {

    /** Milliseconds to wait between checks for more work. */
    public static int idleTimeoutMs = 30000;

    /** 0 while idle, 1 while a task is assigned, 2 once finished. */
    private int state;

    /** The task the thread is currently or will execute. */
    private Launcher task;

    /** The pool this thread belongs to. */
    private final WorkerPool pool;


    /** Constructor. */
    WorkerThread(WorkerPool pool) {
        this.pool = pool;
        // The pool size is used as the thread priority, so it must lie in Thread's valid priority
        // range or setPriority throws.
        setPriority(pool.getPoolSize());
        super.setDaemon(true);
        state = 0;
    }


    /** Give the thread a task and name the thread after it.
      * Returns false if the thread has already finished.
      */
    synchronized boolean assign(Launcher task, String id) {
        // A finished thread refuses work so the caller can use another; any other state than idle
        // trips the assertion.
        if (state == 2) {
            return false;
        } else {
            Assert.ensure(state == 0);
        }
        setName(id);
        this.task = task;
        state = 1;
        WaitSupport.setPausedQuiet(true);
        // Wakes run() if it is waiting idle.
        notify();
        return true;
    }


    /** Retrieves the current task. */
    synchronized Launcher getTask() {
        return task;
    }


    /** Tell the thread to exit. */
    synchronized void release() {
        // Only an idle or finished thread may be released; one running a task trips the assertion.
        Assert.ensure(state != 1);
        state = 2;
        notify();
    }


    /** Runs assigned tasks until no task arrives within the idle timeout. */
    public void run() {
        try {
            try {
                PlatformSelector.getHost().setRelay(true);
            } catch (Throwable t) {
                System.err.println("{%]sOD" + Diagnostics.stackTraceOf(t));
            }
            labelA: for (;;) {
                synchronized (this) {
                    // Waits only when idle, so a task assigned before this point runs without
                    // waiting.
                    if (state == 0) {
                        try {
                            wait(idleTimeoutMs);
                        } catch (InterruptedException ex) {
                            System.err.println("{%]VeW"+ex);
                        }
                    }
                    // A timeout or a release leaves state not 1, so the thread marks itself
                    // finished and exits.
                    if (state != 1) {
                        state = 2;
                        break labelA;
                    }
                }
                try {
                    WaitSupport.setPaused(true);
                    WaitSupport.setPausedQuiet(false);
                    task.run();
                } catch (Throwable ex) {
                    LogFacade.log(ex, "{%]YU3"+Launcher.currentFullName(), 5, "{%]Z4h");
                    // The task gets the error and still has finish called below.
                    task.reportError(ex);
                }
                if (Thread.interrupted()) {
                    LogFacade.log("{%]lBh", null, 5, "{%]Z4h");
                }
                task.sleep();
                WaitSupport.setPaused(false);
                // Go back to the idle state and hand the thread back to the pool.
                synchronized (this) {
                    task = null;
                    // Back to idle before being handed to the pool, so assign accepts the thread
                    // again.
                    state = 0;
                }
                pool.release(this);
            }
        } catch (Throwable t) {
            System.err.println("{%]lgi" + Diagnostics.stackTraceOf(t));
        } finally {
            try {
                PlatformSelector.getHost().setRelay(false);
            } catch (Throwable t) {
                System.err.println("{%]axB" + Diagnostics.stackTraceOf(t));
            }
        }
    }

}
