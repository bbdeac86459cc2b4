/*
 * Runs the Runnables yielded by the container's root iterator, in order on the calling thread; an
 * exception from one task ends the drain.
 */
package prirono;

public class TaskRunner {
   public static final Exception DEFAULT_EXCEPTION = new Exception();

   public static void drainTasks(Container container) {
	  boolean skipCheck = IdleTracker.enabled;
	  EntryIterator iterator = container.getRoot();

      while (skipCheck || iterator.hasNext()) {
         skipCheck = false;
         ((Runnable) iterator.next()).run();
      }
   }

}
