/*
 * Maps Linux task ids, the entries under /proc/<pid>/task, to Java thread ids in a BiMap guarded
 * by one Waiter lock. A thread registers itself by calling updateMapping(true): the process pid is
 * read once from /proc/self/stat, and among tasks not yet mapped the one with the largest 22nd
 * stat token is bound to the calling thread's id. updateMapping(false) drops the calling thread's
 * entry, and threadIdOfTask looks entries up. Any failure sets disabled for good, after which all
 * three methods do nothing or return 0.
 */
package prirono.sysinfo;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;

import prirono.BiMap;
import prirono.AppConfig;
import prirono.FileTokenizer;
import prirono.Waiter;

public class ThreadPidMapper
{
    /**
     * @return The java thread id for the task requested, or 0 if an error occurred.
     */
    public long threadIdOfTask(final int taskId)
    {
        synchronized (lock)
        {
            // A disabled or empty mapping answers 0, the same as an unknown task.
            if (disabled || mapping.size() == 0)
                return 0;

            final Object threadId = mapping.getByKey(Integer.valueOf(taskId));

            if (threadId == null)
                return 0;

            return ((Long) threadId).longValue();
        }
    }

    /**
     * No path clears disabled again, so one error ends mapping for the life of this object.
     */
    private void disableMapping(final int errorCode)
    {
        log("Disabling mapping between java thread id's and process id's (error code " + errorCode + ")");

        disabled = true;
    }

    public void updateMapping(final boolean add)
    {
        int place = 0;

        try
        {
			synchronized (lock)
			{
				if (disabled)
				    return;

				// Settings are checked once, on the first call after monitoring is on; earlier
				// calls map without that check.
				if (false == initialized && AppConfig.isMonitoring())
				{
				    initialized = true;

				    if (!AppConfig.shouldMonitorCpu() || !AppConfig.isMaintainJavaThreadToPidMapping())
				    {
				        log("Do not maintain java thread to pid mapping.");

				        disabled = true;
				        // Clears entries made before the settings were known.
				        mapping.clear();

				        return;
				    }

				    // A non-null pid means it was already read, so the log wording differs.
				    if (null == pid)
				    {
				        log("Maintain java thread to pid mapping.");
				    }
				    else
				        log("Read from settings that we should continue to maintain the java thread to pid mapping.");
				}

				place = 1;

				FileTokenizer ft;

				if (null == pid)
				{
					if (false == initialized)
						log("Settings not yet initialized. Maintaining java thread to pid mapping for now.");

					// The first token of the process's own stat file is its pid, cached in pid so
					// this read happens once.
					ft = new FileTokenizer("/proc/self/stat");

					try
					{
						if (!ft.nextToken()) // "pid"
						{
							disableMapping(0);
							return;
						}

						try
						{
							pid = Integer.valueOf(ft.getToken());
						}
						catch (final NumberFormatException ex)
						{
							disableMapping(10);
							return;
						}
					}
					finally
					{
						ft.closeAndReport();
					}
				}

				// place records the last step reached, so the NullPointerException handler can
				// report it.
				place = 2;

				final Thread ct = Thread.currentThread();

				if (null == ct)
				{
					disableMapping(11);
					return;
				}

				final Long threadId = Long.valueOf(ct.getId());

				place = 3;

				if (add)
				{

					final File tasks = new File("/proc/" + pid + "/task");

					if (!tasks.isDirectory())
					{
						disableMapping(1);
						return;
					}

					final String[] tasksListing = tasks.list();

					if (null == tasksListing)
					{
						disableMapping(12);
						return;
					}

					// Fewer than 5 task entries aborts and disables mapping.
					if (5 > tasksListing.length)
					{
						disableMapping(2);
						return;
					}

					long maxCpuNs = 0L;
					Integer selectedPid = null;

					place = 4;

					for (int i = 0; i < tasksListing.length; i++)
					{
						final Integer curPid;

						try
						{
							curPid = Integer.valueOf(tasksListing[i]);
						}
						catch (final NumberFormatException ex)
						{
							disableMapping(13);
							return;
						}

						// Encodes the entry index, e.g. 1003 means the fourth task was being
						// examined.
						place = 1000 + i;

						// Tasks already bound to a thread are skipped, so a thread cannot claim
						// another thread's task.
						if (null == mapping.getByKey(curPid))
						{
							ft = new FileTokenizer("/proc/" + pid + "/task/" + tasksListing[i] + "/stat");

							try
							{
								// fields drops back to 0 when the file ends before token 22,
								// marking the task as skipped rather than failed.
								int fields = 0;

								// Advance to the 22nd token of the task's stat file
								while (22 > fields)
									if (ft.nextToken())
										fields++;
									else
									{
										fields = 0;
										break;
									}

								if (0 != fields)
								{
									place = 2000 + i;
									final long cpuNs;

									try
									{
										cpuNs = Long.valueOf(ft.getToken()).longValue();
									}
									catch (final NumberFormatException ex)
									{
										disableMapping(14);
										return;
									}

									// Strict comparison: ties keep the earlier task, and a task
									// whose value is 0 is never chosen.
									if (cpuNs > maxCpuNs)
									{
										maxCpuNs = cpuNs;
										selectedPid = curPid;
									}
								}
							}
							finally
							{
								ft.closeAndReport();
							}
						}
					}

					place = 5;

					if (null != selectedPid)
						mapping.put(selectedPid, threadId);
					else
					{
						// Reached when every unmapped task was skipped or read 0; nothing is
						// stored and mapping stays enabled.
						log("Didn't find ANY candidate pid for the java thread " + threadId.longValue());
						return; // Something is seriously wrong...
					}
				}
				else
					{
					place = 6;
					// Looks up the task key bound to this thread's id and removes that entry.
					mapping.remove(mapping.getByValue(threadId));
    				}
			}
		}
        catch (final NullPointerException ex)
        {
			log("NullPointerException catched, place = " + place + " (mail this to robin)");
		}
    }

    private void log(final String str)
    {
    }

    private Integer pid;
    private boolean initialized = false;
    /**
     * Guards mapping, pid, initialized and disabled for all callers.
     */
    private final Waiter lock = new Waiter();
    private boolean disabled = false;

    private final BiMap mapping = new BiMap();

    /**
     * Shared platform ThreadMXBean, obtained once when the class loads.
     */
    public final static ThreadMXBean threadMxBean = ManagementFactory.getThreadMXBean();
}
