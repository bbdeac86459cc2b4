package prirono.sysinfo;

/**
 * Does nothing when run. It only keeps a reference to its owner.
 */
final class EmptyTask implements Runnable
{
    EmptyTask(final ProcessOwner owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
    }

    final ProcessOwner owner;
}
