package prirono.platform.windows;

import java.io.IOException;

import prirono.AppConfig;
import prirono.Assert;
import prirono.Launcher;
import prirono.LogFacade;
import prirono.RollingCounter;
import prirono.TextUtil;
import prirono.ToggleLatch;
import prirono.Waiter;
import prirono.GlobalSettings;
import prirono.JvmInfo;
import prirono.p.windows.cjava.ProcessApi;

public class CpuWatchdog extends Launcher {

    private Waiter lock = new  Waiter();
    private RollingCounter systemLoadHistory;
    private RollingCounter processLoadHistory;
    private int processLoad, systemLoad;

    private Runnable stallAction = new NoOpRunnable(this);

    private int pendingRequests;

    public CpuWatchdog() {
        super("{%]Xpl",10); 
        systemLoadHistory = new RollingCounter(16,30000L); 
        processLoadHistory = new RollingCounter(16,30000L);
            // Flips Waiter.debugFlag, not sets it, so each watchdog built while ownerCount is
            // nonzero toggles the flag again.
            if (ThreadRegistry.ownerCount != (0)) Waiter.debugFlag=!Waiter.debugFlag;
    }        

	public void run() { 

        // When CPU watching is off in AppConfig, this logs and returns without sampling.
        if (!AppConfig.shouldMonitorCpu()) {LogFacade.log("{%]sWB",null,15,"{%]Xpl");return;} 

        { int[] idealProcessors = ProcessApi.GetProcessAffinity(ProcessApi.GetCurrentProcess()); LogFacade.log(new StringBuffer().append("{%]KO9").append(TextUtil.intsToString(idealProcessors)).toString(),null,15,"{%]Xpl"); } 

            ToggleLatch latch = new ToggleLatch(true);
    		GlobalSettings.statistics.submit(latch);
            int sleepMillis = 3000;

            { int systemHighCount = 0, thrashingPredictorCount = 0; 

                boolean systemHigh = false, thrashing = false;
                CpuSnapshot lastCpuSample = null;

                long[] systemTimesPrev;
                long[] processTimesPrev;
                long systmTimePrev;
                // Baseline readings are needed because every later sample is turned into a delta
                // against them.
                try {
                    systemTimesPrev = ProcessApi.GetSystemTimes();
                    processTimesPrev = ProcessApi.GetProcessTimes(ProcessApi.GetCurrentProcess());
                    systmTimePrev = ProcessApi.GetSystemTimeAsFileTime();
                } catch (IOException e) {
                    LogFacade.log(new StringBuffer().append("{%]DTE").append(e).append("{%]Dvb").toString(),null,10,"{%]Xpl");
                    return;
                }

                // Runs until a time query throws; there is no other exit.
                do {
                        // while statistics are suspended, wait on the latch instead of sampling
                        if (GlobalSettings.statistics.isIdle()) {latch.consume(); continue;}

                            // Counts consecutive passes with high system load; any pass without it
                            // resets the count to 0.
                            if (systemHigh) {systemHigh=false; systemHighCount++;} else {systemHighCount=0;} 
                            if (thrashing) {thrashing=false; thrashingPredictorCount++;} else {thrashingPredictorCount=0;} 

                            // A stall is reported only after more than five consecutive high-load
                            // passes, so the action runs on the seventh such pass and on every
                            // pass after that.
                            if (systemHighCount > 5 ) {
                                LogFacade.log("{%]l6Y",null,15,"{%]Xpl");
                                stallAction.run();
                            }

                            // Three consecutive passes where a top thread was found fail this
                            // check.
                            if (thrashingPredictorCount >= 3) Assert.ensure(false,"{%]nR/");

                                sleepFor(sleepMillis); sleepMillis = 3000;

                                long[] systemTimes; long[] processTimes; long systmTime;

                                try {
                                    systmTime = ProcessApi.GetSystemTimeAsFileTime();
                                    systemTimes = ProcessApi.GetSystemTimes();
                                    processTimes = ProcessApi.GetProcessTimes(ProcessApi.GetCurrentProcess());
                                } catch (IOException e) {
                                    LogFacade.log(new StringBuffer().append("{%]DTE").append(e).append("{%]3Pu").toString(),null,10,"{%]Xpl");
                                    return; 
                                }

                                // Deltas over one interval: system index 2 is user time, 1 is
                                // kernel time and 0 is idle time, each counted from the previous
                                // accepted sample.
                                long systemTimeUser = systemTimes[2] - systemTimesPrev[2];
                                long systemTimeKernel = systemTimes[1] - systemTimesPrev[1];
                                long systemTimeIdle = systemTimes[0] - systemTimesPrev[0];

                                long processTimeKernel = processTimes[3] - processTimesPrev[3];
                                long processTimeUser = processTimes[2] - processTimesPrev[2];

                                long systemTime = systmTime - systmTimePrev;

                                // On Windows the kernel time from GetSystemTimes already includes
                                // idle time, so user plus kernel is the whole interval and idle is
                                // subtracted below to get busy time.
                                long systemTimeTotal = systemTimeUser + systemTimeKernel;
                                // A zero interval would divide by zero below; the previous
                                // baselines are kept, so the next sample measures across the
                                // skipped one.
                                if ( systemTimeTotal == 0 || systemTime == 0) {
                                    LogFacade.log("{%]N7S",null,10,"{%]Xpl");
                                    continue; 
                                }
                                systemTimesPrev = systemTimes;
                                processTimesPrev = processTimes;
                                systmTimePrev = systmTime;

                                // Process CPU over wall-clock time; on several cores this can
                                // exceed 100. Example: 6000 ticks of process time over 3000 ticks
                                // of wall time gives 200.
                                int currentProcessLoad = (int)(100 *((processTimeKernel + processTimeUser)) / systemTime );
                                // Busy share of all cores. Example: total 1000 with idle 250 gives
                                // 75.
                                int currentSystemLoad = (int)(100 * (systemTimeTotal - systemTimeIdle) / systemTimeTotal );

                                boolean systemUnderStress = false; 
                                boolean processUnderStress = false; 

                                // The load fields and histories are also touched under this lock
                                // by pending requests, so they are written together here.
                                synchronized(lock) {
                                    systemLoad = currentSystemLoad;
                                    systemLoadHistory.addNow(currentSystemLoad);
                                    processLoad = currentProcessLoad;
                                    processLoadHistory.addNow(currentProcessLoad);
                                }

                                if (currentProcessLoad > 90) {
                                    LogFacade.log("{%]vE5",null,10,"{%]Xpl");
                                    { processUnderStress=true; }
                                }

                                if (currentSystemLoad > 90) {
                                    LogFacade.log("{%]vdj",null,15,"{%]Xpl");
                                    { systemUnderStress=true; }  
                                    systemHigh = true; 
                                }

                                if (processUnderStress || systemUnderStress) { 
                                    LogFacade.log(new StringBuffer().append("{%]zvy").append(currentSystemLoad).append("{%]fWc").append(currentProcessLoad).append("{%]ZAd").toString(),null,15,"{%]Xpl"); 
                                } 

                                // Takes at most one pending request per pass; several requests are
                                // served over several passes.
                                boolean pendingRequest; synchronized(lock) { if (pendingRequest = pendingRequests > 0) pendingRequests--; }

                                if (processUnderStress || systemUnderStress || pendingRequest) {
                                    CpuSnapshot currentSample = CpuSnapshot.takeSnapshot(); 
                                    // A difference needs two captures, so the first stressed pass
                                    // only stores a sample and the report begins on the next pass.
                                    if (currentSample != null && lastCpuSample != null) {
                                        CpuSnapshot sampleDelta = CpuSnapshot.subtract(currentSample, lastCpuSample); 
                                        if (pendingRequest || (systemUnderStress && !processUnderStress )) {
                                            // After a stress report the next pause is longer,
                                            // 10000 ms, unless a pending request asked for it;
                                            // the loop resets it to 3000 after each pause.
                                            if (!pendingRequest) sleepMillis = 10000;
                                            LogFacade.log(new StringBuffer().append("{%]fM2").append(sampleDelta.describeProcesses()).toString(),null,15,"{%]Xpl");
                                        }
                                        if (processUnderStress || pendingRequest || currentProcessLoad>20) {
                                            if (!pendingRequest) sleepMillis = 10000;
                                            LogFacade.log(new StringBuffer().append("{%]/yi").append(sampleDelta.describeThreads()).toString(),null,15,"{%]Xpl");

                                            int threadId = sampleDelta.findBusiestThread();
                                            if (threadId == -1) 
                                                LogFacade.log("{%]evP",null,15,"{%]Xpl");
                                            else {
                                                Thread highThread = ThreadRegistry.findThread(threadId);
                                                thrashing = true; 
                                                if (highThread == null)
                                                    { LogFacade.log(new StringBuffer().append("{%]r1i").append(threadId).append("{%]uBx").toString(),null,15,"{%]Xpl");}
                                                else {
                                                    LogFacade.log(new StringBuffer().append("{%]oW/").append(highThread.getName()).toString(),null,15,"{%]Xpl");
                                                    { int count = 0; do {
                                                        // Logs the top thread's name three times, sleeping a
                                                        // third of the pause each time, then sets
                                                        // sleepMillis to 0 so the main pause is not
                                                        // repeated. The loop leaves only through the break.
                                                        if (count<3) sleepFor(sleepMillis / 3 ); else {sleepMillis = 0; break;}
                                                        String threadName = JvmInfo.getThreadStack(highThread);
                                                        if (threadName!=null) LogFacade.log(new StringBuffer().append("{%]XI1").append(threadName).toString(),null,15,"{%]Xpl");
                                                    } while (++count>0);}
                                                }
                                            }
                                        }
                                    }
                                    lastCpuSample = currentSample;
                                } else if (lastCpuSample != null) {
                                    lastCpuSample=null;
                                    LogFacade.log("{%]i0n",null,15,"{%]Xpl");
                                }
                } while (true);
            }
    }
}
