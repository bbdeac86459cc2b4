/*
 * Holds one channel's fixed identity (number, reliability flag, label) together with replaceable
 * logging collaborators. Each accessor and mutator of the mutable references is synchronized on
 * the instance, so start, setHandler and setPending never interleave with the getters. start swaps
 * the handler for a FileLogger at most once.
 */
package prirono;

public class ChannelConfig {

   /**
    * Captured once, when the class is initialised, and shared by all instances.
    */
   private static final long baseTime = Diagnostics.currentTime();
   private final long uniqueId;
   public final short channelNumber;
   public final boolean reliable;
   public final String label;
   public String description;
   public boolean active;
   public final IntCounter history;
   public final SwitchState sequence;
   private LogRecordSink stateHolder;
   private NameResolver strategy;
   private boolean started;
   private NameResolver fallback;
   private LogRecordSink handler;
   public final SwitchState outQueue;
   private LogRecordSink pending;
   public static boolean verbose;


   public static long getBaseTime() {
      return baseTime;
   }

   public long getUniqueId() {
      return this.uniqueId;
   }

   public ChannelConfig(short channelNumber, boolean reliable, String label) {
      // Scales the millisecond clock by 1000 and adds UniformRandom.nextInt(1000), so a clock of 5
      // ms gives 5000 plus the random part.
      this.uniqueId = System.currentTimeMillis() * 1000L + (long)(new UniformRandom()).nextInt(1000);
      this.history = new IntCounter(100);
      this.sequence = new SwitchState(true);
      // LogWriter is given this before channelNumber, reliable and label are assigned further
      // down.
      this.stateHolder = new LogWriter(this);
      this.strategy = new DescLogFormatter();
      this.started = false;
      this.fallback = new DateLogFormatter();
      this.handler = new LogSink();
      this.outQueue = new SwitchState(true);
      this.pending = new LogSink();
      this.channelNumber = channelNumber;
      this.reliable = reliable;
      this.label = label;
   }

   public synchronized LogRecordSink getState() {
      return this.stateHolder;
   }

   public synchronized NameResolver getStrategy() {
      return this.strategy;
   }

   public synchronized LogRecordSink getHandler() {
      return this.handler;
   }

   public synchronized void setHandler(LogRecordSink handler) {
      this.handler = handler;
   }

   public synchronized NameResolver getFallback() {
      return this.fallback;
   }

   public synchronized boolean isStarted() {
      return this.started;
   }

   /**
    * This only acts while started is false and requested is true. It overwrites any handler set
    * through setHandler, and every later call does nothing.
    */
   public synchronized void start(boolean requested, boolean loggerFlag) {
      if(!this.started && requested) {
         this.handler = new FileLogger(this, loggerFlag);
         this.started = true;
      }

   }

   public synchronized LogRecordSink getPending() {
      return this.pending;
   }

   public synchronized void setPending(LogRecordSink pending) {
      this.pending = pending;
   }
}
