package prirono;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;

/**
 * Utility class to attempt to build diagnostic dump of state of runner threads.
 */
public class ThreadDump
{
    private static HandlerList activeThreads = new HandlerList();

    private static long lastThreadId = -1;

    private static Toggle lockFlag = new Toggle(false);

    /**
     * Registers the calling thread on wait=true and removes it on wait=false. When si.flag is off,
     * a wait=true call removes the thread again at once.
     */
    public static void markWaiting(boolean wait) 
    {
        synchronized (activeThreads)
        {
            if (wait)
            {
                Assert.ensure(activeThreads.addIfAbsent(new Long(Thread.currentThread().getId())));
                if (!si.flag) return;
            }

            Assert.ensure(activeThreads.remove(new Long(Thread.currentThread().getId())));
        }
    }

    static String dumpThreads()
    {
        HandlerList threads = new HandlerList();
        synchronized ( activeThreads )
        {
          threads.addAll(activeThreads);
        }
        // Leaves out the thread whose id is held in lastThreadId.
        threads.remove(new Long(lastThreadId));

        ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
        
        HandlerList ids = new HandlerList();
        ObjectHashMap threadInfos = new ObjectHashMap();
        
        EntryIterator iter = threads.iterator();
        nextThread:
        while (iter.hasNext())
        {
          Long id = (Long)iter.next();
          ThreadInfo info = threadMXBean.getThreadInfo(id.longValue(), Integer.MAX_VALUE);

          if ( null == info ) continue;

          threadInfos.put(id, info);

          long synchId = info.getLockOwnerId();
          // -1 means the thread is not blocked on a lock owned by another thread.
          if ( -1 == synchId )
          {
              // Threads idling in the wait method are left out.
              StackTraceElement[] elements = info.getStackTrace();
              for ( int j = 0; j < elements.length; j++ )
              {
                  if ( elements[j].getClassName().equals( "prirono.si" )
                       && elements[j].getMethodName().equals("Wait") )
                  {
                    continue nextThread;
                  }
              }
          }
          else
          {
            // The lock owner is listed as well, even if it never called markWaiting, so it may
            // print as unknown.
            ids.addIfAbsent(new Long(synchId));
          }

          ids.addIfAbsent(id);
        }


        StringBuffer buffer = new StringBuffer();
        for (EntryIterator idIter = ids.iterator(); idIter.hasNext();)
        {
            Long id = (Long) idIter.next();
            ThreadInfo info = (ThreadInfo) threadInfos.get(id);
            if (null == info)
                buffer.append( "Unknown thread with id " + id + "\n" );
            else
                buffer.append(DiagnosticInfo.describeThread(info));
        }

        return buffer.toString();
    }

}
