/*
 * Creates one LogInstance when the class loads and starts its thread, configured with console and
 * file output on, server output off and a rate limit of 2000. Each static log method forwards to
 * that instance with a fixed group, level or message where the caller gives none. Listeners are
 * queued in a static TaskQueue that flush drains.
 */
package prirono;

/**
 * Static front end to the default log instance. Output can go to the console,
 * a file and a log server, as set in the config string.
 */
public final class LogFacade implements LogTarget
{
    private static final TaskQueue listeners;
    private static final LogInstance logger;
    
    static
    { 
        listeners = new TaskQueue();
        logger = new LogInstance( (short)1, false, "console=true,file=true,server=false,ratelimit=2000" );
        logger.start();
    }

    
    public static boolean debugEnabled = false;

	public static void setLevel( int level )
	{
	    logger.setThreadLevel( level );
	}
    
    public static boolean addListener( Stoppable logListener ) { return listeners.enqueue( logListener ); }

    public static void flush() { listeners.drain(); }

	public static void log(Object owner, String group, int level, String message)
			{ logger.logMessage(owner, group, level, message); }

	public static void logThrowable( Throwable t, String tag, int level )
			{ logger.logMessage( t, tag, level, "throwable" ); }

	public static void logTagged( Object owner, int level, String tag )
			{ logger.logMessage( owner, null, level, tag ); }

	public static void logSimple( Object owner, int level )
			{ logger.logMessage( owner, null, level, null ); }

    public static void logString(String message)
    {
        // Logs at level 15, passing the text as the source object with no group and no message.
        logger.logMessage(message, null, 15, null);
    }

    public static void logWithSpamFilter(Object owner, String group, int level, String message, Object spamFilterKey)
                { logger.logNoSpam( owner, group, level, message, spamFilterKey ); }

	public static void logNoSpamTagged(Object owner, int level, String tag,
	                                    Object spamFilterKey)
                { logger.logNoSpam( owner, "NoSpamMsg", level, tag, spamFilterKey ); }

	public static void logNoSpam( Object owner, int level, String message )
                { logWithSpamFilter( owner, "NoSpamMsg", level, message, owner ); }

    public static void setConfig( AbstractSession session )
    {
        logger.setConfig( session );
    }
}
