/*
 * Builds a text dump of registered threads for diagnosis. Threads add and remove their ids through
 * markWaiting, and dumpThreads copies that set and drops lastThreadId. Each remaining thread is
 * looked up through the platform ThreadMXBean, and threads idle in WaitSupport.waitOn are skipped.
 * Blocked threads also pull in the id of the thread owning their lock, and each id is written
 * through DiagnosticInfo, or as unknown when that owner was never registered.
 */
package prirono;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;

/**
 * Utility class to attempt to build diagnostic dump of state of runner threads.
 */
public class ThreadDump
{
    private static IdentitySet activeThreads = new IdentitySet();

    private static long lastThreadId = -1;

    private static SwitchState lockFlag = new SwitchState(false);

    /**
     * Registers the calling thread on wait=true and removes it on wait=false. When WaitSupport.debugWaits is on,
     * a wait=true call removes the thread again at once.
     */
    public static void markWaiting(boolean wait) 
    {
        synchronized (activeThreads)
        {
            if (wait)
            {
                Assert.ensure(activeThreads.addIfAbsent(new Long(Thread.currentThread().getId())));
                if (!WaitSupport.debugWaits) return;
            }

            Assert.ensure(activeThreads.remove(new Long(Thread.currentThread().getId())));
        }
    }

    static String dumpThreads()
    {
        IdentitySet threads = new IdentitySet();
        synchronized ( activeThreads )
        {
          threads.addAll(activeThreads);
        }
        threads.remove(new Long(lastThreadId));

        ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
        
        IdentitySet ids = new IdentitySet();
        ObjectHashMap threadInfos = new ObjectHashMap();
        
        EntryIterator iter = threads.getRoot();
        nextThread:
        while (iter.hasNext())
        {
          Long id = (Long)iter.next();
          // Integer.MAX_VALUE asks for the full stack depth; a null result means the thread has
          // ended, so it is skipped.
          ThreadInfo info = threadMXBean.getThreadInfo(id.longValue(), Integer.MAX_VALUE);

          if ( null == info ) continue;

          threadInfos.put(id, info);

          long synchId = info.getLockOwnerId();
          // -1 means the thread is not blocked on a lock held by another thread, so only then is
          // the stack checked for an idle wait.
          if ( -1 == synchId )
          {
              // Threads idling in the wait method are left out.
              StackTraceElement[] elements = info.getStackTrace();
              for ( int j = 0; j < elements.length; j++ )
              {
                  if ( elements[j].getClassName().equals( "prirono.WaitSupport" )
                       && elements[j].getMethodName().equals("waitOn") )
                  {
                    continue nextThread;
                  }
              }
          }
          else
          {
            // The lock owner is listed even when it is not registered, and then shows up as an
            // unknown thread.
            ids.addIfAbsent(new Long(synchId));
          }

          ids.addIfAbsent(id);
        }


        StringBuffer buffer = new StringBuffer();
        for (EntryIterator idIter = ids.getRoot(); idIter.hasNext();)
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
