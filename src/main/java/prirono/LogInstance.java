/*
 * Runs a background logging thread for one channel. Callers filter records by per-thread and
 * per-key level limits and add accepted ones to a pending queue; the thread hands each one to the
 * file handler, console state and server sender that the session's configuration enabled. Records
 * above the history level go to a small overflow queue instead, and are moved into the pending
 * queue when a record of level 5 or lower arrives. run blocks in initialize until setConfig
 * supplies a session, then calls flushQueue until stop sets state 40005. stop queues closing
 * records, asks for a flush, waits up to 5000 ms and closes all three outputs.
 */
package prirono;

public class LogInstance extends Launcher implements Stoppable, Marker5
{
    /**
     * Lifecycle code: starts at 40001, stop sets 40004 and then 40005. Its monitor is also what
     * initialize waits on for a session.
     */
    private       IntCounter              state               = new IntCounter( 40001 );
    /**
     * Set by stop to request a flush; flushQueue clears it and, when it was set, signals stop once
     * that pass is done.
     */
    private       SwitchState             flushSignal         = new SwitchState( false );
    private       AbstractSession         session             = null;
    protected final ChannelConfig              config;
    /**
     * Records waiting for the logging thread; its monitor guards it and wakes the thread when
     * records arrive.
     */
    private final LinkedObjectList          pendingQueue        = new LinkedObjectList();
    /**
     * Records above the history level, holding at most 51 entries because the oldest is removed
     * before an add once the size passes 50.
     */
    private final LinkedObjectList          overflowQueue        = new LinkedObjectList();
    protected final LongCounter               timeSource          = new LongCounter();
    private final SwitchState               running             = new SwitchState( true );

    // - - - - - - - - - - - - - - - - - - - - - - -

    private final LongValueHashMap               levelLimiter            = new LongValueHashMap( Long.MAX_VALUE );
    /**
     * Per-thread level limits keyed by full thread name; a thread with no entry passes every
     * level.
     */
    private final LongValueHashMap               throttleLimiter         = new LongValueHashMap( Long.MAX_VALUE );
    /**
     * Takes the queue length at each flush pass; its current rate is compared with rateLimitMs to
     * decide throttling.
     */
    private       RollingCounter          rateHistogram           = new RollingCounter( 32, 1000, 10 );
    private       boolean                 rateLimited             = false;
    /**
     * Read from the ratelimit setting; a negative value turns off both throttling and the cap on
     * queue size.
     */
    private       long                    rateLimitMs             = 2000;
    /**
     * Keys seen recently; logNoSpam drops a message whose key is still held here.
     */
    private       TimedCache              spamFilter              = new TimedCache( 3000, true );
    
    public LogInstance( short channelNumber, boolean isServerLog, String defaultConfig )
    {
        super( FormatUtil.typeName( channelNumber ) + " LogInstance", 5 );
        config = new ChannelConfig( channelNumber, isServerLog, defaultConfig );
    }

    public boolean isEnabled() { return running.isEnabled(); }

    long getRateLimit() { return rateLimitMs; }
    
    public int getLevelLimit( int levelHistory )
    {
        return config.history.getAndSet( levelHistory );
    }

    /**
     * Stores the calling thread's limit from the low 7 bits: 0x85 becomes 5, so only levels up to
     * 5 pass for this thread. A value of 100 or more removes the entry so every level passes,
     * unless ChannelConfig.verbose is set, in which case the value is stored and Waiter.debugFlag
     * is toggled.
     */
    public void setThreadLevel( int level )
    {
        boolean verbose = ChannelConfig.verbose;
        int maskedLevel = level & 0x7F;
        String threadName = Launcher.currentFullName();
        synchronized ( throttleLimiter )
        {
            if ( maskedLevel >= 100 )
            {
                throttleLimiter.remove( threadName );
                if ( verbose )
                {
                    Waiter.debugFlag = !Waiter.debugFlag;
                    throttleLimiter.put( threadName, maskedLevel );
                }
            }
            else
                throttleLimiter.put( threadName, maskedLevel );
        }
    }
    
    /**
     * A level passes when the thread has no stored limit or the level is at most that limit: with
     * limit 5, level 15 is refused.
     */
    public boolean isLevelEnabled( int level )
    {
        level &= 0x7F;
        String threadName = Launcher.currentFullName();
        synchronized ( throttleLimiter )
        {
            long threadLimit = throttleLimiter.get( threadName );
            if ( throttleLimiter.matchesDefault( threadLimit ) )
                return true;
            else
                return threadLimit >= level;
        }
    }
    
    public void setLevelLimit( String serverID, int logLevel )
    {
        boolean verbose = ChannelConfig.verbose;
        int level = 127;
        synchronized ( levelLimiter )
        {
            if ( level >= 100 )
            {
                levelLimiter.remove( serverID );
                if ( verbose )
                    levelLimiter.put( serverID, level );
            }
            else
                levelLimiter.put( serverID, level );
        }
        
        if ( Waiter.debugFlag )
        {
            ChannelConfig.verbose = !verbose;
        }
    }

    /**
     * Returns true for a key with no stored limit, otherwise whether the level is at most the
     * limit; logMessage logs only on true.
     */
    private boolean isRateLimited( String serverID, int logLevel )
    {
        synchronized ( levelLimiter )
        {
            long currentLimit = levelLimiter.get( serverID );
            if ( levelLimiter.matchesDefault(  currentLimit ) )
            {
                return true;
            }
            else
            {
                return logLevel <= currentLimit;
            }
        }
    }
    // - - - - - - - - - - - - - - - - - - - - - - -
    private void initialize()
    {
        // Wait until a session has been supplied through setConfig().
        synchronized ( this.state )
        {
            // The loop checks again after every wake-up, so only a non-null session stored by
            // setConfig lets initialization go on.
            while ( this.session == null )
                this.state.await();
        }

        final ConfigNode prgConfig = this.session.getProgram();
        this.config.description = this.session.getProgramName();
        String   tag = "log" + FormatUtil.typeName( this.config.channelNumber );
        String   cfg = prgConfig.decode( tag, this.config.label );
        
        ObjectHashMap valuePairs;
        try
        {
          valuePairs = AttributeParser.parseParams( cfg );
        }
        catch ( ParseException2 e )
        {
          // A configuration that fails to parse is logged and treated as empty, so every option
          // below takes its default.
          LogFacade.log( e, "{%]mj6" + tag, 5, "{%]EOy" );
          valuePairs = new ObjectHashMap();
        }

        // file ---------------------------------------

        this.config.sequence.setEnabled( AttributeParser.getBooleanOr( valuePairs, "console", false ) );

        this.config.start( AttributeParser.getBooleanOr( valuePairs, "file", false ),
                AttributeParser.getBooleanOr( valuePairs, "UniqueFilename", true ) );
        
        // server ---------------------------------------

        boolean serverLogging = AttributeParser.getBooleanOr( valuePairs, "server", false );
        this.config.outQueue.setEnabled( serverLogging );
        if ( serverLogging )
        {
            // Server-supplied levels are used only when the setting allows it and neither console
            // nor file output is on.
            this.config.active =
                AttributeParser.getBooleanOr( valuePairs, "useserverlevels", true )
                    && !this.config.sequence.isEnabled() && !this.config.isStarted();
                    
            ServerLogSender logQueue = new ServerLogSender( this, this.config.channelNumber,
                                this.config.getUniqueId(), this.config.reliable, this.config.active, this.session );
            this.config.setPending( logQueue );
            logQueue.start();
        }
        // Read last, so the 2000 ms default applies to any record flushed before initialization
        // finishes.
        this.rateLimitMs = AttributeParser.getIntOr( valuePairs, "ratelimit", 2000 );
    }

    public void setConfig( AbstractSession session ) 
    {
        if ( session == null )
            Assert.ensure( false, "{%]U5q" );
        synchronized ( state )
        {
            // Only the first session is kept; later calls change nothing, and waiters are woken
            // only that once.
            if (this.session == null)
            {
                this.session = session;
                this.state.signalAll();
            }
        }
    }

    public void stop()
    {
        synchronized ( this.state )
        {
            final int state = this.state.get();
            // Returns at once while stopping or after stopping, so repeated calls do nothing.
            if ( 40004 == state || 40005 == state ) return;

            this.state.getAndSet( 40004 );
        }

        LogFacade.logTagged( "{%]3RS" + FormatUtil.typeName( this.config.channelNumber ) + "{%]Z/B", 15, "{%]EOy" );

        this.logRecord( new ProtocolError( 4 ) );
        
        if ( null != this.session ) this.dispatchRecord( new ClientHostInfo( this.session ) );

        // Sets the flag and wakes the thread while holding flushSignal, then waits up to 5000 ms
        // for flushQueue to report a finished pass before the outputs are closed.
        synchronized ( this.flushSignal )
        {
            this.flushSignal.setEnabled( true );
            synchronized ( this.pendingQueue ) { this.pendingQueue.signalAll(); }
            this.flushSignal.awaitFor( 5000 );
        }
        
        if ( null != this.config )
        {
            this.config.getPending().close();
            this.config.getHandler().close();
            this.config.getState().close();
        }

        // State 40005 ends the run loop; the final signal wakes the thread if it is waiting on an
        // empty queue.
        this.state.getAndSet( 40005 );

        synchronized ( this.pendingQueue )
        {
            this.pendingQueue.signalAll();
        }
    }

    public void logNoSpam( Object source, String subject, int logLevel,
                           String message, Object spamKey )
    {
        synchronized ( this.spamFilter )
        {
            // put returns the earlier value for a key already present, so the first message for a
            // key is logged and repeats are dropped while the cache holds it.
            Object previouslyLogged = this.spamFilter.put( spamKey, "" );
            if ( null != previouslyLogged ) return;
        }

        logMessage( source, subject, logLevel, message );
    }
    
    /**
     * Sends one record to each enabled output; a record at level 5 or lower also opens the server
     * sender.
     */
    private void dispatchRecord( Serializable log )
    {
        if ( this.config.isStarted() )
        {
            this.config.getHandler().handle( log );
        }

        if ( this.config.sequence.isEnabled() )
        {
            this.config.getState().handle( log );
        }

        if ( this.config.outQueue.isEnabled() )
        {
            this.config.getPending().handle( log );
            if ( log.getLevel() <= 5 )
                this.config.getPending().open();
        }
    }

    private LogEntry createRecord( Object source, String subject, int logLevel,
                                   String message )
    {
        // Thread name, owner name and message are cut to their first line; counter numbers the
        // records in creation order.
        LogEntry logEntry = new LogEntry( TextUtil.firstLine( Launcher.currentFullName() ),
                                          TextUtil.firstLine( Launcher.currentOwnerName() ),
                                          source,
                                          TextUtil.firstLine( message ),
                                          subject,
                                          logLevel );
        logEntry.counter = this.timeSource.increment();
        return logEntry;
    }

    public void logMessage( Object source, String subject, int logLevel,
                            String message )
    {
        // The level is the low 7 bits, and bit 0x80 requests a captured cause: 0x8F gives level 15
        // with a cause, although only levels up to 10 get one otherwise.
        int level = logLevel & 0x7F;
        if ( isEnabled() && isRateLimited( message, level ) && isLevelEnabled( level ) )
        {
            // Above the history level, records up to 100 go to the overflow queue and higher ones
            // are dropped.
            if ( level > this.config.history.get() )
            {
                if( level <= 100 ) 
                {
                    Serializable logCache = createRecord( source, subject, logLevel, message );
                    
                    enqueueOverflow( logCache );
                }
            }
            else
            {
                LogEntry logEntry = createRecord( source, subject, logLevel, message );

                if ( level <= 10 || (logLevel & 0x80) == 0x80 )
                {
                    logEntry.cause = new OctoException();
                }

                // Every overflowed record is moved into the main queue before this one is added,
                // so they are written ahead of it.
                if ( level <= 5 )
                {
                    synchronized( pendingQueue )
                    {
                        synchronized( overflowQueue )
                        {
                            pendingQueue.addAll( overflowQueue );
                            overflowQueue.clear();
                        }
                    }
                }
                
                enqueue( logEntry );
            }
        }
    }

    /**
     * Unlike logMessage this skips the per-key check, and with no config every enabled level goes
     * straight to the main queue.
     */
    public void logRecord( Serializable log )
    {
        int logLevel = log.getLevel() & 0x7F;
        if ( isEnabled() && isLevelEnabled( logLevel ) )
        {
            if ( null == this.config
                || logLevel <= this.config.history.get() )
            {
                enqueue( log );
            } 
            else if ( logLevel <= 100 ) 
            {
                enqueueOverflow( log );
            }
        }
    }
    
    private void enqueue( Serializable log )
    {
        synchronized( pendingQueue )
        {
            // Drops the record when more than 40 times the rate limit are queued: with 2000 that
            // is over 80000 records.
            if ( rateLimitMs >= 0 && pendingQueue.size() > rateLimitMs * 40 )
                return; //don't bother to even queue it up
            pendingQueue.addLast( log );
            pendingQueue.signalAll();
        }
    }

    private void enqueueOverflow( Serializable log )
    {
        synchronized( this.overflowQueue )
        {
            if ( overflowQueue.size() > 50 )
            {
                overflowQueue.removeFirst();
            }
            overflowQueue.add( log );
        }
    }
    
    private void flushQueue()
    {
        // Records are taken one at a time so that new records
        // can be added while they are output.

        boolean flush = this.flushSignal.setEnabled( false );

        // Waits only when the queue is empty, the state is not 40005 and no flush was asked for.
        // The length read here bounds the pass, so records added later wait for the next pass.
        int length;
        synchronized ( this.pendingQueue )
        {
            if ( 0 == this.pendingQueue.size() && !(40005 == this.state.get()) && !flush )
            {
                this.pendingQueue.await();
            }

            length = this.pendingQueue.size();
        }
        
        boolean doThrottle = false;
        if ( rateLimitMs >= 0 )
        {
            rateHistogram.addNow( length );
            long rate = rateHistogram.currentRate();
            // Throttles when the measured rate passes rateLimitMs or the queue holds more than 40
            // times it. A ProtocolError(6) record goes out once on entering the throttled state,
            // and while throttled the records of this pass are removed without being written.
            doThrottle = rate > rateLimitMs
                          || length > rateLimitMs * 40;
            
            if( doThrottle && !rateLimited )
                dispatchRecord( new ProtocolError( 6 ) );
            
            rateLimited = doThrottle;
        }

        for ( int i = 0; i < length; i++ )
        {
            final Serializable log;
            synchronized ( this.pendingQueue )
            {
                log = (Serializable)this.pendingQueue.removeFirst();
            }

            if ( !doThrottle )
            {
                dispatchRecord( log );
            }
        }

        // Tells a waiting stop that the requested pass has been written.
        if ( flush )
        {
            synchronized ( this.flushSignal )
            {
                this.flushSignal.signalAll();
            }
        }
    }

    public void run()
    {
        // Does not run when the facade's listener queue refuses this instance.
        if ( !LogFacade.addListener( this ) ) return;

        initialize();

        LogFacade.logTagged( "{%]alE" + FormatUtil.typeName( this.config.channelNumber ) + "{%]xAK"
                                 + "{%]ltA" + this.config.sequence.isEnabled()
                                 + "{%]ZAy"
                                 + "{%]Hb/" + this.config.isStarted() 
                                 + "{%]ZAy" 
                                 + "{%]oW2" + this.config.outQueue.isEnabled() 
                                 + "{%]ZAy" 
                                 + "{%]IHV" + this.config.active 
                                 + "{%]ZAy",  15, "{%]EOy" );

        // One more pass after the loop writes whatever was queued before state 40005 was seen.
        while ( 40005 != this.state.get() )
        {
            flushQueue();
        }

        flushQueue();

        // The final record is sent straight to the outputs rather than through the queue, which no
        // longer gets read.
        Serializable finishLog = createRecord( FormatUtil.typeName( this.config.channelNumber ) + " log is shutdown", null, 15, "{%]EOy" );

        dispatchRecord( finishLog );
    }
}
