/*
 * When the client's idle setting is 1 and global statistics report idle, logs and asks the owning
 * ClientLauncher to shut down; otherwise does nothing.
 */
package prirono;

final class IdleTimeoutTask implements Runnable
{
    final ClientLauncher owner;

    IdleTimeoutTask(ClientLauncher owner)
    {
        this.owner = owner;
    }

    public void run()
    {
        if (ClientSettings.getInstance().getIdle() == 1 
            && GlobalSettings.statistics.isIdle())
        {
            LogFacade.log("{%]tFD",
                null, 15, ClientLauncher.logTag);
            owner.requestShutdown();
        }
    }
}
