/*
 * Waits for a single Subscribable by passing it, the timeout and the cookie flag to a new
 * CompletionWaiter's waitForAll, returning its result.
 */
package prirono;

public class LinkRunner {
   public static int execute(Subscribable link, long completionTimeout, boolean checkCookie) {
      CompletionWaiter task = new CompletionWaiter();
       
      return task.waitForAll(new Subscribable[]{link}, completionTimeout,checkCookie);
   }
}
