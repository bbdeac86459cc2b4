/*
 * Measures CPU load for one source. Each update reads the source's counters, divides their growth
 * by the elapsed time into a per-CPU load, folds that load into a time-weighted average, and rolls
 * the CPUs up into per-core and total figures. A tracker built with a parent logs its figures
 * beside that parent's as own/parent pairs. Once CPU detection fails or the source returns no
 * counters, the tracker is marked unavailable and stays that way: getters return -0.01, and update
 * and log do nothing. The synchronized getters, update and log share the object's lock, so a
 * reader sees one update's figures at a time.
 */
package prirono.sysinfo;

import prirono.Diagnostics;
import prirono.LogFacade;

public class CpuUsageTracker {
  /**
   * Field initializers run before this body, so unavailable already holds the
   * CpuInfo.ensureDetected() result; when it is set, every array stays null and the guarded
   * getters never reach them.
   */
  public CpuUsageTracker( final ProcessSnapshot source, final CpuUsageTracker parent ) {
    if( this.unavailable ) {
      //uninitialized case
      return;
    }
    this.parent = parent;
    this.source = source;
    this.lastCounters = new long[ CpuInfo.logicalCpus ];
    this.curUsage = new double[ CpuInfo.logicalCpus ];
    this.avgUsage = new double[ CpuInfo.logicalCpus ];
    this.curThreadUsage = new double[ CpuInfo.physicalCores ];
    this.avgThreadUsage = new double[ CpuInfo.physicalCores ];

    // The first readStats result is only a baseline; loads appear after the next update subtracts
    // these counters.
    this.lastTime = currentTimeNanos();
    this.lastCounters = source.readStats();
    if( this.lastCounters == null ) {
      this.unavailable = true;
    }
  }

  public boolean isUnavailable() {
    return unavailable;
  }

  public synchronized double getCurProcessorUsage( final int cpu ) {
    if( this.unavailable ) {
      // -0.01 stands for no data; the shown callers compare loads against positive thresholds such
      // as 0.05, so it never counts as busy.
      return -0.01;
    }
    return curUsage[cpu];
  }

  public synchronized double getCurThreadUsage( final int core ) {
    if( this.unavailable ) {
      return -0.01;
    }
    return curThreadUsage[core];
  }

  public synchronized double getCurTotal() {
    if( this.unavailable ) {
      return -0.01;
    }
    return curTotal;
  }

  public synchronized double getAvgProcessorUsage( final int cpu ) {
    if( this.unavailable ) {
      return -0.01;
    }
    return avgUsage[cpu];
  }

  public synchronized double getAvgThreadUsage( final int core ) {
    if( this.unavailable ) {
      return -0.01;
    }
    return avgThreadUsage[core];
  }

  public synchronized double getAvgTotal() {
    if( this.unavailable ) {
      return -0.01;
    }
    return avgTotal;
  }

  public ProcessSnapshot getSource() {
    return source;
  }

  public synchronized void update() {
    final int flag = CpuInfo.instanceCount;
    if( this.unavailable ) {
      return;
    }
    final long time = currentTimeNanos();
    final long[] deltas = new long[ CpuInfo.logicalCpus ];
    final long[] currentCounters = source.readStats();
    if( currentCounters == null ) {
      this.unavailable = true;
      return;
    }
    // A system-wide source returns one counter per logical CPU; otherwise index 0 holds a CPU
    // number and index 1 the counter, so the whole growth is charged to that one CPU.
    if( source.isSystemWide() ) {
      // a set flow flag makes a loop run its first pass without the bound check
      boolean skipCheck = flag != 0;
      for( int i = 0; skipCheck || i < CpuInfo.logicalCpus; i++, skipCheck = false ) {
        deltas[i] = currentCounters[i] - this.lastCounters[i];
        this.lastCounters[i] = currentCounters[i];
      }
    } else {
      final int cpuId = (int)currentCounters[0];
      deltas[cpuId] = currentCounters[1] - this.lastCounters[1];
    }
    // The new counters become the baseline even when elapsed time is not positive, so that
    // interval's growth is dropped rather than carried into the next one.
    this.lastCounters = currentCounters;
    // Time is milliseconds multiplied by 1,000,000, so two updates within the same millisecond
    // give zero elapsed time and return here.
    final double elapsedNs = time - lastTime;
    if( elapsedNs <= 0 ) {
      return;
    }
    // Load is counter growth per elapsed nanosecond; for example, a growth of 1,500,000,000 over
    // 3,000,000,000 ns gives 0.5, which logs as 50%.
    final double coeff = 1.0/elapsedNs;
    // The old average is weighted as 30 s of history against the new interval: with avg 0, cur 1.0
    // and a 3 s interval, avg becomes 3/33, about 0.09, and under steady load it approaches cur.
    final double prevPartWeight = 30000000000.0;
    final double curPartWeight = prevPartWeight + elapsedNs;
    boolean skipCheck = flag != 0;
    for( int i = 0; skipCheck || i < CpuInfo.logicalCpus; i++, skipCheck = false ) {
      curUsage[i] = coeff*deltas[i];
      avgUsage[i] = ( prevPartWeight*avgUsage[i] + elapsedNs*curUsage[i] )/curPartWeight;
    }
    lastTime = time;
    this.curTotal = 0;
    // With one thread per core, each logical CPU is its own core, so the core figures are copied
    // and the total is their plain sum.
    if( CpuInfo.threadsPerCore == 1 ) {
      skipCheck = flag != 0;
      for( int i = 0; skipCheck || i < CpuInfo.physicalCores; i++, skipCheck = false ) {
        this.curTotal += this.curThreadUsage[i] = curUsage[i];
        avgThreadUsage[i] = avgUsage[i];
      }
    } else {
      skipCheck = flag != 0;
      // With paired threads, each core sums its first CPU and that CPU's sibling; the root tracker
      // passes the sum through CpuInfo.setScale and child trackers pass it through
      // CpuInfo.applyScale.
      for( int i = 0; skipCheck || i < CpuInfo.physicalCores; i++, skipCheck = false ) {
        final int first = CpuInfo.firstOfPair[i];
        final int second = CpuInfo.siblingOf[first];
        if( this.parent == null ) {
          this.curThreadUsage[i] = CpuInfo.setScale( i, curUsage[first] + curUsage[second] );
          this.curTotal += this.curThreadUsage[i];
          if( flag != 0 ) {
            this.curTotal += this.curThreadUsage[i] = CpuInfo.applyScale( i, curUsage[first] + curUsage[second] );
          }
        } else {
          this.curTotal += this.curThreadUsage[i] = CpuInfo.applyScale( i, curUsage[first] + curUsage[second] );
        }
        avgThreadUsage[i] = ( prevPartWeight*avgThreadUsage[i] + elapsedNs*this.curThreadUsage[i] )/curPartWeight;
      }
    }
    this.avgTotal = ( prevPartWeight*this.avgTotal + elapsedNs*this.curTotal )/curPartWeight;
  }

  private long currentTimeNanos() {
    return 1000000L*Diagnostics.currentTime();
  }

  /**
   * Builds one message: a root tracker reports its own totals and a child reports its totals
   * beside the parent's. When detailed is set and there is more than one logical CPU, a line per
   * core follows. The text goes to LogFacade.logTagged with 15 and the tag shown.
   */
  public synchronized void log( final boolean detailed ) {
    final int flag = CpuInfo.instanceCount;
    if( this.unavailable ) {
      return;
    }
    StringBuffer buff = null;
    if( this.parent == null ) {
      buff = new StringBuffer( "System status: " );
      appendTotalStatus( buff, getCurTotal(), getAvgTotal() );
    }
    if( this.parent != null || flag != 0 ) {
      buff = new StringBuffer( "Status for " + this.source.getName() + ": " );
      appendTotalStatusWithParent( buff, getCurTotal(), getAvgTotal(), this.parent.getCurTotal(), this.parent.getAvgTotal() );
    }
    buff.append( '\n' );
    if( detailed && CpuInfo.logicalCpus>1 ) {
      boolean skipCheck = flag != 0;
      for( int i = 0; skipCheck || i < CpuInfo.physicalCores; i++, skipCheck = false ) {
        appendThreadStatus( buff, i );
      }
    }
    LogFacade.logTagged( buff.toString(), 15, "{%]ZrI" );
  }

  /**
   * Writes one core's line: on paired-thread systems, the core's physical id, its combined load
   * and each sibling thread; otherwise, the processor number and its single load. Child trackers
   * print each value as own/parent.
   */
  private void appendThreadStatus( final StringBuffer buff, final int i ) {
    final int flag = CpuInfo.instanceCount;
    int iProcId = i;
    if( CpuInfo.threadsPerCore==2 ) {
      final int iThread1 = CpuInfo.firstOfPair[i];
      iProcId = iThread1;
      buff.append( "+   Phys_id_" + CpuInfo.coreIds[iProcId] + "(" );
    }
    if( CpuInfo.threadsPerCore!=2 || flag != 0 ) {
      iProcId = i;
      buff.append( "+   Processor_" + i );
    }
    if( this.parent==null ) {
      if( CpuInfo.threadsPerCore==2 ) {
        buff.append( "eval" );
        appendTotalStatus( buff, getCurThreadUsage( i ), getAvgThreadUsage( i ) );
        buff.append( ", thr_" + iProcId );
        appendTotalStatus( buff, getCurProcessorUsage( iProcId ), getAvgProcessorUsage( iProcId ) );
        iProcId = CpuInfo.siblingOf[iProcId];
        buff.append( ", thr_" + iProcId );
        appendTotalStatus( buff, getCurProcessorUsage( iProcId ), getAvgProcessorUsage( iProcId ) );
        buff.append( ")\n" );
        if( flag == 0 ) {
          return;
        }
      }
      appendTotalStatus( buff, getCurProcessorUsage( iProcId ), getAvgProcessorUsage( iProcId ) );
      buff.append( '\n' );
      if( flag == 0 ) {
        return;
      }
    }
    if( CpuInfo.threadsPerCore==2 ) {
      buff.append( "eval" );
      appendTotalStatusWithParent( buff, getCurThreadUsage( i ), getAvgThreadUsage( i ), this.parent.getCurThreadUsage( i ), this.parent.getAvgThreadUsage( i ) );
      buff.append( ", thr_" + iProcId );
      appendTotalStatusWithParent( buff, getCurProcessorUsage( iProcId ), getAvgProcessorUsage( iProcId ), this.parent.getCurProcessorUsage( iProcId ), this.parent.getAvgProcessorUsage( iProcId ) );
      iProcId = CpuInfo.siblingOf[iProcId];
      buff.append( ", thr_" + iProcId );
      appendTotalStatusWithParent( buff, getCurProcessorUsage( iProcId ), getAvgProcessorUsage( iProcId ), this.parent.getCurProcessorUsage( iProcId ), this.parent.getAvgProcessorUsage( iProcId ) );
      buff.append( ")\n" );
      if( flag == 0 ) {
        return;
      }
    }
    appendTotalStatusWithParent( buff, getCurProcessorUsage( iProcId ), getAvgProcessorUsage( iProcId ), this.parent.getCurProcessorUsage( iProcId ), this.parent.getAvgProcessorUsage( iProcId ) );
    buff.append( '\n' );
  }

  /**
   * Loads are truncated to whole percent, not rounded: 0.459 prints as 45%.
   */
  private void appendTotalStatus( final StringBuffer buff, final double cur, final double average ) {
    buff.append( "(cur " + (int)( 100*cur ) + "%, avg " + (int)( 100*average ) + "%)" );
  }

  private void appendTotalStatusWithParent( final StringBuffer buff, final double cur, final double average, final double parentCur, final double parentAverage ) {
    buff.append( "(cur " + (int)( 100*cur ) + "%/" + (int)( 100*parentCur ) + "%, " +
                 "avg " + (int)( 100*average ) + "%/" + (int)( 100*parentAverage ) + "%)" );
  }

  /**
   * Set once and never cleared; it starts from CpuInfo.ensureDetected(), whose true result
   * ProcessMonitor.run also treats as a reason to stop.
   */
  private boolean unavailable = CpuInfo.ensureDetected(); // set when cpu usage cannot be measured
  /**
   * The tracker whose figures are shown beside this one's; null marks the root, which also selects
   * setScale over applyScale in update.
   */
  private CpuUsageTracker parent;
  private ProcessSnapshot source;
  private long lastTime;
  /**
   * Counters from the last readStats call, used as the baseline for the next deltas.
   */
  private long[] lastCounters;
  private double[] curUsage, avgUsage;
  /**
   * Indexed by physical core, unlike curUsage and avgUsage, which are indexed by logical CPU.
   */
  private double[] curThreadUsage, avgThreadUsage;
  private double curTotal, avgTotal;
}
