/*
 * Logs the target and label, then stops the target; withTarget fills both and returns this
 * instance, so it is called before run.
 */
package prirono;

final class LogAndStopTask implements ThrowingRunnable {
   String label;
   Stoppable target;

   public ThrowingRunnable withTarget(Stoppable target, String label) {
       this.target = target;
       this.label = label;
      return this;
   }

   public void run() throws Throwable {
       boolean instValue=Connection.enabled;
       LogFacade.logTagged(target + "{%]9ik" + ("{%]tm+" + label),
               5, "{%]PZD");
       target.stop();

       if(instValue) {
           Waiter.debugFlag = !Waiter.debugFlag;
       }
   }
}
