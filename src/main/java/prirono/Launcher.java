/*
 * Runs ThrowingRunnable tasks either on pooled WorkerThreads chosen by priority, through start and
 * dispatch, or on the calling thread through execute. Each task's INITIAL, RUNNING and FINISHED
 * state is kept under stateLock so that join and awaitMillis can wait on it. current finds the
 * task of the running thread from the WorkerThread itself or from the threadMap that execute
 * fills. A new Launcher takes the NamedRef context of the current task, or a new one named after
 * the thread.
 */
package prirono;

import prirono.sysinfo.PlatformSelector;

public class Launcher extends Waiter implements Sentinel,Marker2{
  /**
   * Indexed by priority: slot 0 stays empty and slots 1 to 10 are filled below, so start needs a
   * priority from 1 to 10.
   */
  private static final WorkerPool[] pools=new WorkerPool[11];
  private Waiter stateLock=new Waiter();
  private int state=INITIAL;
  private String fullName,nameSuffix;
  private WorkerThread worker;
  private Thread owner=null;
  private ThrowingRunnable task;
  private int priority;
  private NamedRef context;
  static{
    for(int i=1;i<=10;i++)
      pools[i]=new WorkerPool(i);
  }
  static final IntCounter nameCounter=new IntCounter();
  static final IntCounter lockB=new IntCounter();
  static final int INITIAL=0;
  static final int RUNNING=1;
  static final int FINISHED=2;
  /**
   * Maps threads that are inside execute to their Launcher; every access synchronizes on the map.
   */
  private static final ObjectHashMap threadMap=new ObjectHashMap();
  private static ShutdownHandler handler=new ShutdownHandler();
  private static Object handlerLock=new Object();
  
  void reportError(Throwable t){
    handler.handleUncaught(this,t);
  }
  
  /**
   * Requires worker to be set, as it is after start; marks the task FINISHED and wakes any
   * waiters.
   */
  void sleep(){
    WorkerThread thread=null;
    boolean oldDebug=sleeping;
    synchronized(stateLock){
      thread=worker;
      thread.setName("Sleeping OctoThread");
      state=FINISHED;
      stateLock.signalAll();
    }
    if(debugFlag)
      sleeping=!oldDebug;
  }
  
  public Launcher(String name,int prio){
    // The suffix comes from the shared nameCounter, so the same name still yields distinct full
    // names.
    nameSuffix="-"+nameCounter.addAndGet(1);
    fullName=name+nameSuffix;
    priority=prio;
    Launcher cur=current();
    if(cur!=null)
      context=cur.getContext();
    else {
      String defName=Thread.currentThread().getName();
      context=new NamedRef(defName,null);
    }
  }
  
  public final String getContextName(){
    synchronized(stateLock){
      return context.name;
    }
  }
  
  public static void setHandler(ShutdownHandler newHandler){
    handler=newHandler;
  }
  
  public NamedRef getContext(){
    synchronized(stateLock){
      return context;
    }
  }
  
  public Launcher(String name){
    this(name,Thread.NORM_PRIORITY);
  }
  
  /**
   * Only an INITIAL Launcher may start; a second call throws IllegalThreadStateException. It keeps
   * acquiring workers from the pool for its priority until one accepts the assignment.
   */
  public void start(){
    synchronized(stateLock){
      if(state!=INITIAL)
        throw new IllegalThreadStateException();
      state=RUNNING;
      WorkerPool wp=pools[priority];
      boolean success=false;
      do{
        worker=wp.acquire();
        success=worker.assign(this,fullName);
      }while(!success);
    }
  }
  
  /**
   * Runs the task on the calling thread. Inside a managed task it runs it directly and wraps any
   * Throwable in a RuntimeException. Otherwise it registers a Launcher for the thread, pauses
   * WaitSupport and turns the host relay on, logs and reports a failure without rethrowing, marks
   * the Launcher FINISHED, then undoes the pause and relay and unregisters the thread.
   */
  public static void execute(ThrowingRunnable task){
    // already inside a managed task: run directly
    if(current()!=null){
      try{
        task.run();
        return;
      }catch(Throwable t){
        throw new RuntimeException(t);
      }
    }
    Thread curTh=Thread.currentThread();
    Launcher task2=new Launcher(curTh.getName(),curTh.getPriority());
    synchronized(threadMap){
      threadMap.put(curTh,task2);
      task2.owner=curTh;
    }
    synchronized(task2.stateLock){
      task2.state=RUNNING;
    }
    // A failure while switching the pause or the relay is only printed, so the task still runs.
    try{
      WaitSupport.setPaused(true);
      PlatformSelector.getHost().setRelay(true);
    }catch(Throwable th){
      System.err.println("{%]p4y"+Diagnostics.stackTraceOf(th));
    }
    
    try{
      task.run();
    }catch(Throwable t){
      LogFacade.logThrowable(t,"{%]YU3"+currentFullName(),5);
      task2.reportError(t);
    }
    synchronized(task2.stateLock){
      task2.state=FINISHED;
      task2.stateLock.signalAll();
    }
    try{
      PlatformSelector.getHost().setRelay(false);
      WaitSupport.setPaused(false);
    }catch(Throwable th){
      System.err.println("{%]hJR"+Diagnostics.stackTraceOf(th));
    }
    synchronized(threadMap){
      threadMap.remove(curTh);
    }
  }
  
  /**
   * A WorkerThread carries its own task; any other thread is known only while inside execute, and
   * otherwise the result is null.
   */
  public static Launcher current(){
    Thread th=Thread.currentThread();
    if(th instanceof WorkerThread)
      return ((WorkerThread)th).getTask();
    synchronized(threadMap){
      Launcher task=(Launcher)threadMap.get(th);
      if(task!=null)
        return task;
    }
    return null;
  }
  
  /**
   * Returns at once if FINISHED; otherwise it waits on stateLock for at most millis, and join
   * passes 0.
   */
  public void awaitMillis(long millis){
    synchronized(stateLock){
      if(state==FINISHED)
        return;
      stateLock.awaitFor(millis);
    }
  }
  
  public void join(){
    awaitMillis(0);
  }
  
  public final String getFullName(){
    synchronized(stateLock){
      return fullName;
    }
  }
  
  /**
   * Zero returns without sleeping; negative input goes to Assert.logCheck.
   */
  public static void sleepMillis(long millis){
    Assert.logCheck(millis>=0);
    if(millis>0)
      WaitSupport.sleep(millis);
  }
  
  public static void sleepFor(int millis){
    Assert.logCheck(millis>=0);
    if(millis>0)
      WaitSupport.sleepFor(millis);
  }
  
  public void run()throws Throwable{
    task.run();
  }
  
  /**
   * Runs the task on a pooled worker, so the caller does not wait for it.
   */
  public static void dispatch(ThrowingRunnable r){
    Launcher l=new Launcher("dispatch");
    l.task=r;
    l.start();
  }
  
  /**
   * PlatformSelector handles the arguments first, then main runs on this thread through execute.
   */
  public static void launch(EntryPoint main,String[] args){
    PlatformSelector.main(args);
    execute(new StringArrayTask(main,args));
  }
  
  public static String currentOwnerName(){
    Launcher oc=current();
    if(oc!=null)
      return oc.getContextName();
    // Outside any task the name is the fixed string defbr.
    return "defbr";
  }
  
  public static String currentFullName(){
    Launcher oc=current();
    if(oc!=null)
      return oc.getFullName();
    // Outside any task this is the thread's own name.
    return Thread.currentThread().getName();
  }
  public static boolean sleeping;
}
