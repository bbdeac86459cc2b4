/*
 * Runnable whose run does nothing; it only holds the ProcessMonitor given to its constructor.
 */
package prirono.sysinfo;

final class EmptyTask implements Runnable
{
    EmptyTask(final ProcessMonitor owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
    }

    final ProcessMonitor owner;
}
