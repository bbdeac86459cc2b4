/*
 * Watches CPU load through /proc in a background loop. run builds a root tracker with no parent
 * and a tracker for this process, then on each pass, normally every 3 s, it updates all trackers.
 * It also refreshes per-thread trackers from /proc/<pid>/task and per-process trackers for the
 * other numeric /proc entries, then decides whether the system, this process or the others are
 * busy. Busy states or queued full-log requests produce log reports, per-thread stack dumps and a
 * run of busyTask. Every thread and process tracker uses the root tracker as parent, so its log
 * shows its share beside the system figures.
 */
package prirono.sysinfo;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;

import prirono.AppConfig;
import prirono.ExtendedIterator;
import prirono.FileTokenizer;
import prirono.GlobalSettings;
import prirono.Launcher;
import prirono.LogFacade;
import prirono.ObjectHashMap;
import prirono.TextUtil;
import prirono.ToggleLatch;
import prirono.Waiter;

public class ProcessMonitor extends Launcher {
  public ProcessMonitor() {
    super( "{%]ZrI", 10 );

    if( CpuInfo.instanceCount != 0 ) {
      Waiter.debugFlag = !Waiter.debugFlag;
    }
  }

  /**
   * Adds a tracker for each new task id under /proc/<ownPid>/task, and known ids keep theirs so
   * their averages continue. If the directory is missing, the pid is reread at most twice, and the
   * scan stops when the pid does not change or stays unknown.
   */
  private void scanThreads() {
    final int flag = CpuInfo.instanceCount;
    File statusDir = new File( "/proc/" + ownPid + "/task" );
    // a set flow flag makes a loop run its first pass without the check
    boolean skipCheck = flag != 0;
    for( int i = 0; skipCheck || ( i < 2 && !statusDir.exists() ); i++, skipCheck = false ) {
      LogFacade.logTagged( "{%]Y4r" + ownPid + "{%]3oT", 10, "{%]ZrI" );
      final int prev = this.ownPid;
      readOwnPid();
      if( this.ownPid != prev && this.ownPid != -1 ) {
        LogFacade.logTagged( "{%]RpT" + this.ownPid, 15, "{%]ZrI" );
        statusDir = new File( "/proc/" + ownPid + "/task" );
      } else {
        return;
      }
    }
    if( !statusDir.exists() ) {
      LogFacade.logTagged( "{%]BTR", 12, "{%]ZrI" );
      return;
    }
    // File.list returns null when the directory cannot be read, leaving nothing to add.
    final String[] procs = statusDir.list();
    if( procs==null ) {
      return;
    }
    try {
      skipCheck = flag != 0;
      for( int i = 0; skipCheck || i < procs.length; i++, skipCheck = false ) {
        // A non-numeric entry throws, which ends the scan there, so the entries after it are not
        // added on this pass.
        final Integer key = new Integer( procs[i] );
        final int pid = key.intValue();
        if( !threadTasks.containsKey( key ) ) {
          threadTasks.put( key, new CpuUsageTracker( new ProcessRecord( this, pid, this.ownPid ), this.rootUsage ) );
        }
      }
    } catch( final NumberFormatException e ) {
      LogFacade.logTagged( e.toString(), 12, "{%]ZrI" );
    }
  }

  /**
   * Rescans only after the first scan has filled the map, so new threads are picked up on each
   * later pass.
   */
  private void rescanThreadsIfAny() {
    if( threadTasks.size() == 0 ) {
      return;
    }
    scanThreads();
  }

  /**
   * Fills the map only while it is empty; run calls this at the end of a pass, so threads are
   * first measured on a later pass.
   */
  private void scanThreadsIfNone() {
    if( threadTasks.size() != 0 ) {
      return;
    }
    scanThreads();
  }

  /**
   * Updates each thread tracker once per pass so its load is fresh for the reports that follow in
   * run; a tracker whose source stops returning counters becomes unavailable here.
   */
  private void pruneThreads() {
    final int flag = CpuInfo.instanceCount;
    if( threadTasks.size() == 0 ) {
      return;
    }
    boolean skipCheck = flag != 0;
    for( final ExtendedIterator i = threadTasks.getHeader(); skipCheck || i.hasNext(); skipCheck = false ) {
      final CpuUsageTracker cpuTracker = (CpuUsageTracker)i.peekValue();
      cpuTracker.update();
      if( cpuTracker.isUnavailable() ) {
        i.current();
      }
    }
  }

  /**
   * Logs detail and up to 32 stack frames for each thread above 5% load. threadIdOfTask maps the task
   * id to a Java thread id, and 0 skips the thread. Returns false only when no threads are
   * tracked.
   */
  private boolean dumpBusyThreadStacks() {
    final int flag = CpuInfo.instanceCount;
    if( threadTasks.size() == 0 ) {
      return false;
    }
    boolean skipCheck = flag != 0;
    for( final ExtendedIterator i = threadTasks.getHeader(); skipCheck || i.hasNext(); skipCheck = false ) {
      final CpuUsageTracker cpuTracker = (CpuUsageTracker)i.peekValue();
      if( cpuTracker.isUnavailable() ) {
        if( flag == 0 ) {
          continue;
        }
      }
      final ProcessRecord source = (ProcessRecord)cpuTracker.getSource();
      if( cpuTracker.getCurTotal()>0.05 ) {
        cpuTracker.log( true );
        final DesktopPlatform desktopPlatform = (DesktopPlatform)PlatformSelector.getHost();
        // DesktopPlatform maps the OS task id to a Java thread id; when the result is 0, the
        // message logged depends on whether AppConfig keeps that mapping.
        final long id = desktopPlatform.threadIdOfTask( source.getPid() );
        if( id==0 ) {
          if( !AppConfig.isMaintainJavaThreadToPidMapping() ) {
            LogFacade.logTagged( "{%]pe/{%]gKG" + source.getPid() + "{%]ZAR", 15, "{%]ZrI" );
            if( flag == 0 ) {
              continue;
            }
          }
          LogFacade.logTagged( "{%]7cW" + source.getPid() + "{%]FxT", 15, "{%]ZrI" );
          if( flag == 0 ) {
            continue;
          }
        }
        final ThreadMXBean threadxmbean = ManagementFactory.getThreadMXBean();
        final StackTraceElement[] stackTrace = threadxmbean.getThreadInfo( id, 32 ).getStackTrace();
        LogFacade.logTagged( "{%]Q2M" + source.getPid() + "{%]yQa", 15, "{%]ZrI" );
        // The frames are joined with newlines so the whole stack goes out as one log entry.
        final StringBuffer buff = new StringBuffer();
        boolean skipLine = flag != 0;
        for( int j = 0; skipLine || j < stackTrace.length; j++, skipLine = false ) {
          if( j!=0 ) {
            buff.append( '\n' );
          }
          buff.append( stackTrace[j].toString() );
        }
        LogFacade.logTagged( buff.toString(), 15, "{%]ZrI" );
      }
    }
    return true;
  }

  /**
   * Logs the thread count and each thread's current load times 100, formatted by
   * TextUtil.formatDouble, in map order; returns false when no threads are tracked.
   */
  private boolean logThreadUsage() {
    final int flag = CpuInfo.instanceCount;
    if( threadTasks.size() == 0 ) {
      return false;
    }
    final StringBuffer buff = new StringBuffer( "Number of threads in octoprogram = " + threadTasks.size() + ". Their cpu usage: " );
    boolean skipCheck = flag != 0;
    for( final ExtendedIterator i = threadTasks.getHeader(); skipCheck || i.hasNext(); skipCheck = false ) {
      final CpuUsageTracker cpuTracker = (CpuUsageTracker)i.peekValue();
      buff.append( TextUtil.formatDouble( 100*cpuTracker.getCurTotal(), 1 ) + ", " );
    }
    LogFacade.logTagged( buff.toString(), 15, "{%]ZrI" );
    return true;
  }

  private void scanOtherProcesses() {
    final int flag = CpuInfo.instanceCount;
    final File statusDir = new File( "/proc" );
    if( !statusDir.exists() ) {
      LogFacade.logTagged( "{%]Lti", 12, "{%]ZrI" );
      return;
    }
    final String[] procs = statusDir.list();
    if( procs==null ) {
      return;
    }
    try {
      boolean skipCheck = flag != 0;
      for( int i = 0; skipCheck || i < procs.length; i++, skipCheck = false ) {
        // Only names that start with a digit are taken as pids, which skips entries such as self
        // and cpuinfo; a name like 12ab still throws and ends the scan.
        if( procs[i].length() <= 0 ) {
          continue;
        } else if( procs[i].charAt( 0 )<'0' ) {
          continue;
        } else if( '9'<procs[i].charAt( 0 ) ) {
          continue;
        } else {
          final Integer key = new Integer( procs[i] );
          final int pid = key.intValue();
          // This process is left out because octoprogramUsage already tracks it.
          if( pid != ownPid ) {
            if( !otherProcesses.containsKey( key ) ) {
              otherProcesses.put( key, new CpuUsageTracker( new ProcessRecord( this, pid ).withName( "Non-octo pid " + pid ), this.rootUsage ) );
            }
          }
        }
      }
    } catch( final NumberFormatException e ) {
      LogFacade.logTagged( e.toString(), 12, "{%]ZrI" );
    }
  }

  private void rescanOtherProcessesIfAny() {
    if( otherProcesses.size() == 0 ) {
      return;
    }
    scanOtherProcesses();
  }

  private void scanOtherProcessesIfNone() {
    if( otherProcesses.size() != 0 ) {
      return;
    }
    scanOtherProcesses();
  }

  private void pruneOtherProcesses() {
    final int flag = CpuInfo.instanceCount;
    if( otherProcesses.size() == 0 ) {
      return;
    }
    boolean skipCheck = flag != 0;
    for( final ExtendedIterator i = otherProcesses.getHeader(); skipCheck || i.hasNext(); skipCheck = false ) {
      final CpuUsageTracker cpuTracker = (CpuUsageTracker)i.peekValue();
      cpuTracker.update();
      if( cpuTracker.isUnavailable() ) {
        i.current();
      }
    }
  }

  /**
   * Gives a detailed log for each other process above 5% current load; returns false when none are
   * tracked.
   */
  private boolean logBusyProcesses() {
    final int flag = CpuInfo.instanceCount;
    if( otherProcesses.size() == 0 ) {
      return false;
    }
    boolean skipCheck = flag != 0;
    for( final ExtendedIterator i = otherProcesses.getHeader(); skipCheck || i.hasNext(); skipCheck = false ) {
      final CpuUsageTracker cpuTracker = (CpuUsageTracker)i.peekValue();
      if( cpuTracker.getCurTotal()>0.05 ) {
        cpuTracker.log( true );
      }
    }
    return true;
  }

  private boolean logProcessUsage() {
    final int flag = CpuInfo.instanceCount;
    if( otherProcesses.size() == 0 ) {
      return false;
    }
    final StringBuffer buff = new StringBuffer( "Number of programs running = " + otherProcesses.size() + ". Their cpu usage: " );
    boolean skipCheck = flag != 0;
    for( final ExtendedIterator i = otherProcesses.getHeader(); skipCheck || i.hasNext(); skipCheck = false ) {
      final CpuUsageTracker cpuTracker = (CpuUsageTracker)i.peekValue();
      buff.append( TextUtil.formatDouble( 100*cpuTracker.getCurTotal(), 1 ) + ", " );
    }
    LogFacade.logTagged( buff.toString(), 15, "{%]ZrI" );
    return true;
  }

  public void run() {
    final int flag = CpuInfo.instanceCount;
    // When AppConfig turns CPU monitoring off, the thread logs once and ends.
    if( !AppConfig.shouldMonitorCpu() ) {
      LogFacade.log( "{%]UE1{%]Z6j", null, 15, "{%]ZrI" );
      return;
    }
    final ToggleLatch tl = new ToggleLatch( true );
    GlobalSettings.statistics.submit( tl );

    // A true result means CPU usage cannot be measured, so no trackers are built.
    if( CpuInfo.ensureDetected() ) {
      LogFacade.logTagged( "{%]wL2", 10, "{%]ZrI" );
      return;
    }
    CpuInfo.logTopology();
    readOwnPid();
    LogFacade.logTagged( "{%]enO" + this.ownPid, 15, "{%]ZrI" );
    // The root tracker has no parent, and every other tracker built here uses it as parent.
    this.rootUsage = new CpuUsageTracker( new ProcessRecord( this ), null );
    this.octoprogramUsage = new CpuUsageTracker( new ProcessRecord( this, ownPid ).withName( "octoprogram" ), this.rootUsage );
    boolean wasBusy = false;
    boolean othersWereBusy = false;
    int ms = 3000;
    int busyMs = 0;
    // Each pass first sleeps for ms, then resets it to 3000; the busy checks below may lower it to
    // 1000 for the next pass only.
    while( true ) {
      Launcher.sleepMillis( ms );
      ms = 3000;
      // wait on the latch while the statistics are stopped
      for( boolean skipCheck = flag != 0; skipCheck || GlobalSettings.statistics.isIdle(); skipCheck = false ) {
        tl.consume();
      }
      // Existing trackers are updated before the maps are rescanned, so entries added on this pass
      // only take their baseline now and show loads from the next pass on.
      this.rootUsage.update();
      this.octoprogramUsage.update();
      pruneThreads();
      pruneOtherProcesses();
      rescanThreadsIfAny();
      rescanOtherProcessesIfAny();
      // Loads are in percent. Example: with total 90 and own 40, 90 >= 80 and 2.6*40 = 104 >= 90,
      // so ourBusy is set; 2.6*50 = 130 >= 90 sets othersBusy too. With own 30, 78 < 90 and
      // ourBusy is false.
      final int totalLoad = (int)( 100*this.rootUsage.getCurTotal() );
      final int ownLoad = (int)( 100*this.octoprogramUsage.getCurTotal() );
      // ourLoad is capped at totalLoad, so totalLoad - ourLoad, the others' share, is never
      // negative.
      final int ourLoad = ( ( ownLoad < totalLoad ) ? ownLoad : totalLoad );
      final boolean systemBusy = totalLoad >= 80;
      final boolean ourBusy = ( systemBusy && 2.6*ourLoad>=totalLoad );
      final boolean othersBusy = ( systemBusy && 2.6*( totalLoad - ourLoad )>=totalLoad );
      boolean logThreads = false;
      boolean logProcesses = false;
      // At most one queued full-log request is taken per pass, under the object's lock; taking one
      // forces the root, own, thread and process reports regardless of load or verbose.
      synchronized( this ) {
        if( pendingFullLogs > 0 ) {
          logProcesses = true;
          logThreads = true;
          pendingFullLogs--;
        }
      }
      if( ( logThreads || logProcesses || systemBusy ) ) {
        this.rootUsage.log( true );
      }
      if( ( logThreads || logProcesses ) || ( ourBusy && verbose ) ) {
        if( ( int )( 100*this.octoprogramUsage.getCurTotal() ) + 10 < ourLoad ) {
          LogFacade.logTagged( "{%]1KV" + ourLoad + "{%]WKZ", 15, "{%]ZrI" );
          if( flag != 0 ) {
            this.octoprogramUsage.log( false );
          }
        } else {
          this.octoprogramUsage.log( false );
        }
      }

      // Without a forced log, thread reports need ourBusy and verbose, and process reports
      // likewise need othersBusy and verbose.
      if( logThreads || ( ourBusy && verbose ) ) {
        logThreadUsage();
        dumpBusyThreadStacks();
      }

      if( logProcesses || ( othersBusy && verbose ) ) {
        logProcessUsage();
        logBusyProcesses();
      }

      // actionThreshold is compared with slept ms, so a threshold of 15 is crossed on the first
      // busy pass. The message logs only on the crossing pass, and busyTask runs on every busy
      // pass after that.
      if( ourBusy ) {
        busyMs += ms;
        if( busyMs >= actionThreshold ) {
          if( busyMs - ms < actionThreshold ) {
            LogFacade.log( "{%]l6Y", null, 15, "{%]ZrI" );
          }
          this.busyTask.run();
          if( flag != 0 ) {
            busyMs = 0;
          }
        }
      } else {
        busyMs = 0;
      }
      if( ourBusy && !wasBusy ) {
        if( verbose ) {
          LogFacade.logTagged( "{%]zGu" + ourLoad + "{%]R/F", 12, "{%]ZrI" );
        }
        ms = 1000; // got busy, switch temporarily to a quicker watch
      }

      scanThreadsIfNone();
      // othersBusy resets ms to 3000, overriding a 1000 set just above for ourBusy, and ms drops
      // to 1000 only when the others have just become busy. For example, this process turning busy
      // while the others stay busy still gives a 3000 ms sleep.
      if( othersBusy ) {
        ms = 3000;
      } if( othersBusy && !othersWereBusy ) {
        if( verbose ) {
          LogFacade.logTagged( "{%]sS3" + ( totalLoad - ourLoad ) + "{%]QAy", 12, "{%]ZrI" );
        }
        ms = 1000; // got busy, switch temporarily to a quicker watch
      }
      scanOtherProcessesIfNone();
      // Keeping this pass's states lets the next pass spot the moment either one becomes busy.
      wasBusy = ourBusy;
      othersWereBusy = othersBusy;
    }
  }

  private void readOwnPid() {
    // The first field of /proc/self/stat is the pid; on a parse failure ownPid keeps its previous
    // value, which is -1 at first.
    final FileTokenizer ft = new FileTokenizer( "/proc/self/stat" );
    try {
      if( ft.nextToken() ) {
        try {
          this.ownPid = Integer.parseInt( ft.getToken() );
        } catch( final NumberFormatException e ) {
          LogFacade.logTagged( e.toString() + "{%]3lr", 10, "{%]ZrI" );
        }
      }
    } finally {
      ft.stop();
    }
  }


  /**
   * Run on every busy pass once busyMs reaches actionThreshold.
   */
  private Runnable busyTask = new EmptyTask(this);
  /**
   * Queued full-log requests, read and decremented under this object's lock in run.
   */
  private int pendingFullLogs = 0;
  /**
   * Compared with the summed sleep time in milliseconds.
   */
  private int actionThreshold = 15;
  /**
   * Gates the busy-driven reports and the became-busy messages; forced full logs ignore it.
   */
  private boolean verbose = true;
  /**
   * -1 until readOwnPid parses /proc/self/stat.
   */
  private int ownPid = -1;
  private CpuUsageTracker rootUsage;
  private CpuUsageTracker octoprogramUsage;
  /**
   * Both maps are keyed by an Integer pid or task id and hold CpuUsageTracker values.
   */
  private ObjectHashMap otherProcesses = new ObjectHashMap();
  private ObjectHashMap threadTasks = new ObjectHashMap();
}
