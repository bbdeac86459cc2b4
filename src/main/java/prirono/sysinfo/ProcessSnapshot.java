package prirono.sysinfo;

public interface ProcessSnapshot
{
    /**
     * For a single process or thread, returns a long[2] holding the cpu it
     * last ran on and the cpu time it has consumed. For all cpus, returns the
     * cpu time consumed per cpu.
     *
     * @return The samples, or null if an error occurred.
     */
    public long[] readStats();

    /**
     * @return true if the record covers all cpus rather than a single process
     * or thread.
     */
    public boolean isSystemWide();

    /**
     * Gives a label for the sampled process, thread or the whole system.
     */
    public String getName();
}
