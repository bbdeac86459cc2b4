/*
 * Runs as a background thread that logs whether deadlock detection is available and what the exit
 * threshold is, then loops forever. On each pass it sleeps two seconds, may scan for deadlocks,
 * and checks heap use and incoming bytes against the threshold, reporting through logs and
 * assertions. A ToggleLatch shared with GlobalSettings.statistics lets the loop block while
 * statistics report idle.
 */
package prirono;

import prirono.sysinfo.PlatformSelector;

class DeadlockMonitor extends Launcher {
   final MonitorConfig context;

   public DeadlockMonitor(MonitorConfig context) {
       super("system monitor");
         this.context = context;
   }

   public void run() {
       // Read once at start; for the whole run it decides whether each pass begins by consuming
       // the latch.
       boolean value= IdleTracker.enabled;
        long v = -1;
        LogFacade.logTagged("{%]x2j" + JvmInfo.canDetectDeadlocks() + "{%]6t7" + MonitorConfig.getExitThreshold(context), 15, "{%]ckn");

        // The same latch is submitted to GlobalSettings.statistics and consumed below, so the
        // loop's waits depend on that shared object.
        ToggleLatch latch = new ToggleLatch(true);
        GlobalSettings.statistics.submit(latch);
       while (true) {
           boolean flg = !value;
           do {
               if(!flg) {
                   latch.consume();
                   flg=true;
                   continue;
               }

               // while stopped, wait on the latch before checking again
               if(GlobalSettings.statistics.isIdle()) {
                   flg=false;
                   continue;
               }

               sleepFor(2000);
               long timestamp = Diagnostics.serverTime();
               // Scans at most once per 15000 ms of server time; because v starts at -1, the first
               // scan waits until the timestamp exceeds 14999.
               if (v + 15000L < timestamp) {
                   v = timestamp;
                   String report = JvmInfo.findDeadlocks();
                   if (report != null) {
                     StringBuffer buffer = new StringBuffer();
                       buffer.append("Deadlocks detected.\n");
                       buffer.append(report + "\n");
                       buffer.append(JvmInfo.dumpAllThreads());

                      // In monitor mode the report goes to standard error and Assert.require runs;
                      // it is also logged only when IdleTracker.enabled was set at start.
                      if (WaitSupport.isUsingMonitor()) {
                         System.err.println(buffer);
                         Assert.require(false, "{%]X+3");
                          if(value){
                              LogFacade.log(buffer.toString(), null, 5, "{%]ckn");
                              Assert.ensure(false, "{%]X+3");
                          }
                      }
                      else {
                         LogFacade.log(buffer.toString(), null, 5, "{%]ckn");
                         Assert.ensure(false, "{%]X+3");
                      }
                   }
               }

               long limit = PlatformSelector.getHost().getBytesIn();
               // Groups as heap nearly full OR (byte count known AND threshold non-negative AND
               // count at or above threshold); for example threshold 500 with 600 bytes in
               // triggers it, while a negative threshold leaves only the heap test.
               if (JvmInfo.isHeapNearlyFull() || (limit != -1) && (0 <= MonitorConfig.getExitThreshold(context)) && (limit >= MonitorConfig.getExitThreshold(context))) {
                   LogFacade.logTagged("{%]52C" + JvmInfo.getMemoryStatus(), 5, "{%]ckn");
                   LogFacade.logTagged("{%]KO6" + JvmInfo.dumpAllThreads(), 5, "{%]ckn");
                   Assert.ensure(false, "{%]y05");
               }
               // Ends the pass; the outer loop resets flg from the start-up snapshot, so the latch
               // is consumed first only when that snapshot was true.
               break;
           } while(true);
       }
   }
}
