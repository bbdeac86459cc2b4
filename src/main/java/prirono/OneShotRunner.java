/*
 * Collects Runnables in a list and runs them on the first runAll(), reached directly or through
 * run(). The SwitchState gate records that the run happened.
 */
package prirono;

/** Runs the queued tasks once, on the first call to runAll(). */
public class OneShotRunner implements Runnable
{
    private final SwitchState gate = new SwitchState(false);
    private final LinkedObjectList tasks = new LinkedObjectList();

    public boolean isOpen()
    {return gate.isEnabled();}

    public boolean runAll()
    {
        boolean skipFirstCheck = SwitchState.debugMode;

        synchronized (gate)
        {
            // A true result from setEnabled(true) makes runAll return false without running
            // anything; otherwise signalAll wakes threads waiting on the gate before the tasks
            // run.
            if (gate.setEnabled(true))
                return false;
            gate.signalAll();
        }

        for (int i=0;skipFirstCheck || i<tasks.size();i++)
        {
            skipFirstCheck = false;
            ((Runnable)tasks.get(i)).run();
        }

        // Clearing after the run drops the references to the finished tasks.
        tasks.clear();
        return true;
    }

    public void run()
    {
        runAll();
    }
}
