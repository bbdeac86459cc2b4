package prirono.sysinfo;

import prirono.FileTokenizer;
import prirono.Waiter;

/**
 * Allows to sample the cpu time consumption of all cpus, a process or a
 * java thread.
 */
class ProcessRecord implements ProcessSnapshot
{
    /**
     * Records the cpu consumption of all cpus.
     */
    public ProcessRecord(final ProcessMonitor owner)
    {
        this.owner = owner;
        CpuInfo.ensureDetected();

        this.kind = ALL_THREADS;
        this.name = "all proc.";
    }

    /**
     * Records the cpu consumption of the process with the given pid.
     */
    public ProcessRecord(final ProcessMonitor owner, final int pid)
    {
        this.owner = owner;
        CpuInfo.ensureDetected();

        this.kind = ONE_PROCESS;
        this.pid = pid;
        this.name = "pid " + pid;
    }

    public ProcessRecord(final ProcessMonitor owner, final int pid, final int ppid)
    {
        this.owner = owner;
        CpuInfo.ensureDetected();

        this.kind = ONE_THREAD;
        this.pid = pid;
        this.ppid = ppid;
        this.name = "java thread (pid,ppid)=(" + pid + "," + ppid + ")";

        // Instances are counted only in debug mode.
        if (Waiter.debugFlag)
            CpuInfo.instanceCount++;
    }

    @Override
    public boolean isSystemWide()
    {
        return kind == ALL_THREADS;
    }

    public int getPid()
    {
        return pid;
    }

    @Override
    public String getName()
    {
        if (kind != ONE_PROCESS)
            return name;

        // A name set through withName to this value is returned as it is, without reading the
        // command line.
        if (name.equals("octoprogram"))
            return name;

        final FileTokenizer ft = new FileTokenizer("/proc/" + pid + "/cmdline");

        try
        {
            if (ft.nextToken())
                return "(" + name + "," + ft.getToken() + ")";
        }
        finally
        {
            ft.stop();
        }

        return name;
    }

    public ProcessRecord withName(final String newName)
    {
        name = newName;
        return this;
    }

    /**
     * For a single process or thread, returns a long[2] holding the cpu it
     * last ran on and the cpu time it has consumed. For all cpus, returns the
     * cpu time consumed per cpu.
     *
     * @return The samples, or null if an error occurred.
     */
    public long[] readStats()
    {
        // Once any read fails, the record stays UNKNOWN and every later call returns null.
        if (kind == UNKNOWN)
            return fallbackStats(-1);

        switch (kind)
        {
        case ALL_THREADS:
        {
            // We will (hope to) get the data from /proc/stat.

            final long[] ret = new long[CpuInfo.logicalCpus];
            final FileTokenizer ft = new FileTokenizer("/proc/stat");

            try
            {
                // This drops the first token, the aggregate "cpu" line, so the loop starts at the
                // per-cpu lines.
                if (!ft.nextToken()) // skip "cpu"
                    return fallbackStats(0);

                for (int i = 0; i < CpuInfo.logicalCpus; i++)
                {
                    int n = 0;
                    String token;

                    // Look for the next "cpu" token, giving up after 256 tokens
                    do
                    {
                        if (!ft.nextToken())
                            return fallbackStats(0);

                        token = ft.getToken();
                    }
                    while (!token.startsWith("cpu") && ++n < 256);

                    // endsWith would also accept "cpu11" for i = 1. Correctness relies on the
                    // lines appearing in order.
                    if (256 == n || !token.endsWith(String.valueOf(i)))
                        return fallbackStats(1);

                    try
                    {
                        if (!ft.nextToken()) // "user", count it
                            return fallbackStats(0);

                        final long user = Long.parseLong(ft.getToken());

                        if (!ft.nextToken()) // "nice", count it
                            return fallbackStats(0);

                        final long nice = Long.parseLong(ft.getToken());

                        if (!ft.nextToken()) // "system", count it
                            return fallbackStats(0);

                        final long system = Long.parseLong(ft.getToken());

                        // This is the sum of user, nice and system ticks scaled by 10^7; for
                        // example, 5 ticks become 50,000,000.
                        ret[i] = 10000000L * (user + nice + system);
                    }
                    catch (final NumberFormatException ex)
                    {
                        return fallbackStats(1);
                    }
                }

                return ret;
            }
            finally
            {
                ft.stop();
            }
        }

        case ONE_PROCESS:
        case ONE_THREAD:
        {
            // We would like to get the data from a /proc/pid/stat
            // file...

            final FileTokenizer ft = (ONE_PROCESS == kind)
                    ? new FileTokenizer("/proc/" + pid + "/stat")
                    : new FileTokenizer("/proc/" + ppid + "/task/" + pid + "/stat");

            try
            {
                long utime, stime;
                int i = 0;

                // After 14 tokens the current token is utime, and the next one is stime.
                for (; i < 14; i++)
                    // We want utime and stime
                    if (!ft.nextToken())
                        return fallbackStats(0);

                try
                {
                    utime = Long.parseLong(ft.getToken());

                    if (!ft.nextToken())
                        return fallbackStats(0);

                    stime = Long.parseLong(ft.getToken());

                    // Continue counting from where the loop above stopped
                    for (; i < 38; i++)
                        if (!ft.nextToken())
                            return fallbackStats(0);

                    final long cpu = Integer.parseInt(ft.getToken());

                    // This returns null without setting UNKNOWN, so the next call tries again.
                    if (0 > cpu || CpuInfo.logicalCpus <= cpu)
                        return null; // Something is wrong

                    return new long[]
                    {
                        cpu, 10000000L * (utime + stime)
                    };
                }
                catch (final NumberFormatException ex)
                {
                }

                return fallbackStats(1);
            }
            finally
            {
                ft.stop();
            }
        }
        }

        return fallbackStats(-1);
    }

    /**
     * The argument is ignored. Every failure marks the record UNKNOWN and returns null.
     */
    private long[] fallbackStats(final int unexpectedMinusOne)
    {
        this.kind = UNKNOWN;
        return null;
    }

    private String name;
    final ProcessMonitor owner;
    private int pid, ppid, kind;

    private final static int UNKNOWN = 0, ALL_THREADS = 1, ONE_PROCESS = 2, ONE_THREAD = 3;
}
