/*
 * Calls awaitFor(25000L) while holding the owner's lock. If the owner's state is still 1
 * afterwards, it logs, dumps every thread's stack and flushes the log.
 */
package prirono;

final class ExitTimeoutTask extends Launcher
{
    final ExitHandler owner;

    ExitTimeoutTask(ExitHandler owner, String logTag)
    {
        super(logTag);
        this.owner = owner;
    }

    public void run()
    {
        synchronized (ExitHandler.lockOf(owner))
        {
            ExitHandler.lockOf(owner).awaitFor(25000L);
            if (ExitHandler.stateOf(owner) != 1)
                return;
        }
        LogFacade.log("{%]5vG25000{%]Z2e",
            null, 5, "{%]AF7");
        LogFacade.logString(JvmInfo.dumpAllThreads());
        LogFacade.flush();
        // The state is checked again under the lock because it can change during the dump. The JVM
        // exits with status 0 only if the state is still 1 and forced exit is enabled.
        synchronized (ExitHandler.lockOf(owner))
        {
            if (ExitHandler.stateOf(owner) != 1)
                return;
        }
        if (AppConfig.isForceExit())
            System.exit(0);
    }
}
