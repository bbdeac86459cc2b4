/*
 * Reads /proc/cpuinfo once to learn how many logical CPUs, physical cores and threads per core the
 * machine has, and publishes the result in static fields. ensureDetected is the entry point: it
 * runs detectTopology on its first call only and afterwards just reports the failed flag, so
 * readers such as logTopology call it before using the fields. Detection maps each processor
 * number to its physical id and counts the distinct ids as cores. When each core has two threads,
 * it also records which two logical CPUs share a core. setScale and applyScale keep a per-core
 * multiplier in coreScales, an array that only exists once physical ids were found.
 */
package prirono.sysinfo;

import prirono.FileTokenizer;
import prirono.IdentitySet;
import prirono.LogFacade;
import prirono.ObjectHashMap;

public class CpuInfo
{

    /**
     * Returns true only when the file ends right after a processor or physical id keyword; every
     * other exit, success included, returns false, and the outcome is then read from failed, which
     * only the last line clears.
     */
    private static boolean detectTopology()
    {
        // Set before any work and never cleared, so ensureDetected never runs detection a second
        // time, even after a failure.
        detecting = true;

        // Read /proc/cpuinfo to get the physicalId's for each cpu

        IdentitySet seenPseudoIds;

        {
            final ObjectHashMap physicalIdOf = new ObjectHashMap();
            int maxCpuId = 0;
            int cpusFound = 0;

            seenPseudoIds = new IdentitySet();

            int processor = -1;

            final FileTokenizer ft = new FileTokenizer("/proc/cpuinfo");

            try
            {
                while (ft.nextToken())
                {
                    final String token = ft.getToken();

                    if (token.equals("processor"))
                    {
                        // The token after the keyword is skipped and the one after that is parsed
                        // as the processor number.
                        if (!ft.nextToken())
                            return true;

                        if (!ft.nextToken())
                            return true;

                        try
                        {
                            processor = ft.getTokenAsInt();
                        }
                        catch (final NumberFormatException ex)
                        {
                            LogFacade.logTagged(ex, 12, "{%]ZrI");

                            return false;
                        }

                        if (0 > processor)
                        {
                            LogFacade.logTagged("{%]g6g", 12, "{%]ZrI");
                            return false;
                        }

                        // Processor numbers need not be contiguous; the largest one seen decides
                        // logicalCpus.
                        if (processor > maxCpuId)
                            maxCpuId = processor;

                        cpusFound++;
                        final Integer index = Integer.valueOf(processor);

                        // A processor number already in the set is a duplicate, and detection
                        // stops.
                        if (seenPseudoIds.remove(index))
                        {
                            LogFacade.logTagged("{%]n4S", 12, "{%]ZrI");
                            return false;
                        }

                        seenPseudoIds.addIfAbsent(index);
                    }

                    if (token.equals("physical"))
                    {
                        if (!ft.nextToken())
                            return false;

                        if (ft.getToken().equals("id"))
                        {
                            if (!ft.nextToken())
                                return true;

                            if (!ft.nextToken())
                                return true;

                            int physicalId;

                            try
                            {
                                physicalId = ft.getTokenAsInt();
                            }
                            catch (final NumberFormatException ex)
                            {
                                LogFacade.logTagged(ex.toString(), 12, "{%]ZrI");
                                return false;
                            }

                            // The physical id is keyed by the most recent processor entry;
                            // resetting processor to -1 means an id with no preceding processor
                            // entry is keyed under -1.
                            physicalIdOf.put(Integer.valueOf(processor), Integer.valueOf(physicalId));
                            processor = -1;
                        }
                    }
                }
            }
            finally
            {
                ft.stop();
            }

            // E.g. processors 0 to 7 give logicalCpus 8.
            logicalCpus = 1 + maxCpuId;

            // Each processor number is added once, so a mismatch means some number was counted
            // twice.
            if (seenPseudoIds.size() != cpusFound)
            {
                LogFacade.logTagged("{%]0Zu", 12, "{%]ZrI");

                return false;
            }

            // Without any physical id, every logical CPU is treated as its own core, and coreIds,
            // siblingOf, firstOfPair and coreScales stay unallocated.
            if (0 == physicalIdOf.size())
            {
                // We don't have the "physical id" information.
                // Let's make a wild guess.
                physicalCores = logicalCpus;
                threadsPerCore = 1;
            }
            else
            {
                // Every index below logicalCpus must be in physicalIdOf, or the lookup below
                // throws.
                coreIds = new int[logicalCpus];
                siblingOf = new int[logicalCpus];

                seenPseudoIds = new IdentitySet();

                for (int i = 0; i < logicalCpus; i++)
                {
                    final int id = ((Integer) physicalIdOf.get(Integer.valueOf(i))).intValue();

                    coreIds[i] = id;
                    seenPseudoIds.addIfAbsent(Integer.valueOf(id));
                }

                // Cores are the distinct physical ids, e.g. ids 0,0,1,1,2,2,3,3 over 8 CPUs give 4
                // cores.
                physicalCores = seenPseudoIds.size();
                coreScales = new double[physicalCores];
                // Integer division: 8 CPUs on 4 cores give 2, 6 on 4 give 1, and 12 on 4 give 3,
                // which the check below rejects.
                threadsPerCore = logicalCpus / physicalCores;

                int nPairs = 0;
                firstOfPair = new int[physicalCores];

                if (2 == threadsPerCore)
                {
                    // Pairs each CPU with the next CPU that has the same physical id. Trace ids
                    // 0,1,0,1: CPU 0 pairs with 2 and CPU 1 with 3, while CPUs 2 and 3 find no
                    // later match, so firstOfPair holds 0 and 1.
                    for (int i = 0; i < logicalCpus; i++)
                        if (seenPseudoIds.remove(Integer.valueOf(coreIds[i])))
                            for (int j = 1 + i; j < logicalCpus; j++)
                                if (coreIds[i] == coreIds[j])
                                {
                                    siblingOf[i] = j;
                                    siblingOf[j] = i;
                                    firstOfPair[nPairs++] = i;
                                    // Putting the id back lets the partner's own removal succeed
                                    // when the loop reaches it; its forward scan then finds
                                    // nothing, and the id stays out of the set.
                                    seenPseudoIds.addIfAbsent(Integer.valueOf(coreIds[i]));

                                    break; // 'j'
                                }
                }
            }
        }

        if ((1 != threadsPerCore) && (2 != threadsPerCore))
        {
            LogFacade.logTagged("{%]/jY" + threadsPerCore, 12, "{%]ZrI");

            return false;
        }

        // Both accepted cases yield the core count, e.g. 4 cores give 4.0.
        coreFactor = (1 == threadsPerCore) ? physicalCores : (2 * physicalCores / 2.0);

        failed = false;
        return false;
    }

    public synchronized static void logTopology()
    {
        // Triggers detection on first use so the counts below are filled in.
        ensureDetected();

        LogFacade.logTagged("{%]yKT" + physicalCores + "{%]ZAy" + "{%]1aK" + threadsPerCore, 15, "{%]ZrI");

        // threadsPerCore becomes 2 only in the branch that builds coreIds, siblingOf and
        // firstOfPair, so they exist here.
        if (2 == threadsPerCore)
        {
            final StringBuffer sb = new StringBuffer("Physical id's of cores = {");

            for (int i = 0; i < physicalCores; i++)
            {
                if (0 != i)
                    sb.append(", ");

                // Each pair's first CPU carries its core's physical id.
                sb.append(coreIds[firstOfPair[i]]);
            }

            sb.append("}\nHyper threading pairs = {");

            for (int i = 0; i < physicalCores; i++)
            {
                if (0 != i)
                    sb.append(", ");

                sb.append("(").append(firstOfPair[i]).append(", ").append(siblingOf[firstOfPair[i]]).append(")");
            }

            sb.append("}");

            LogFacade.logTagged(sb.toString(), 15, "{%]ZrI");
        }
    }

    /**
     * Scales above 1 are stored inverted and reported as 1; any other scale stores 1 and is
     * returned unchanged. E.g. 2.0 stores 0.5 and returns 1.0, so applyScale(core, 10) then gives
     * 5, while 0.5 stores 1.0 and returns 0.5. core must be below physicalCores, and coreScales
     * exists only after detection found physical ids.
     */
    public synchronized static double setScale(final int core, final double newScale)
    {
        if (newScale > 1.0)
        {
            coreScales[core] = 1.0 / newScale;
            return 1.0;
        }
        else
        {
            coreScales[core] = 1.0;
            return newScale;
        }
    }

    public synchronized static double applyScale(final int core, final double value)
    {
        return value * coreScales[core];
    }

    /**
     * Runs detection on the first call only and logs a true return, which means a truncated file.
     * Returns true while detection has not completed.
     */
    public synchronized static boolean ensureDetected()
    {
        if (detecting)
            return failed;

        if (detectTopology())
            LogFacade.logTagged("{%]JZv", 12, "{%]ZrI");

        return failed;
    }

    private static boolean detecting = false;
    /**
     * Starts true so callers see failure until a detection run finishes.
     */
    private static boolean failed = true;
    public static int physicalCores;
    public static int threadsPerCore;
    public static int logicalCpus;
    private static double[] coreScales;
    public static double coreFactor;
    public static int[] siblingOf;
    public static int[] coreIds;
    public static int[] firstOfPair;
    /**
     * Incremented by the ProcessRecord thread constructor while Waiter.debugFlag is set.
     */
    public static int instanceCount;
}
