/*
 * Blocks a caller until a group of subscribables report completion or a timeout passes, then
 * records the outcome as a connection state code. waitFor puts every non-null subscribable in an
 * identity set and attaches one shared CompletionCallback to each. It then waits at most once on
 * the connection lock and lists whatever is still pending. setState wakes such a waiter by
 * signalling the same lock after a state change is accepted.
 */
package prirono;

/**
 * Waits for a set of subscribables to complete. One callback handles them all.
 */
public class CompletionWaiter extends ManagedResource
{
    private static boolean verbose = false;

    private static String shutdownTag = "{%]ZZu";

    protected boolean setState( int state )
    {
       // The lock is signalled only when the connection accepted the new state, so a state change
       // such as a shutdown ends a wait in waitFor early.
       if ( !this.connection.setState( state ) ) return false;
       synchronized ( connection.getLock() ) { connection.getLock().signal(); }
       return true;
    }

    private int waitFor(Subscribable[] subscribables, long timeout, boolean failOnIncomplete,
                         boolean waitForAll)
    {
        int mode = LogMessage.mode;

        // When the connection cannot be acquired, no listeners are attached and its current state
        // is returned as the result.
        if ( !this.connection.acquire() ) return this.connection.getState();

        IdentitySet resultMap = new IdentitySet();
        CompletionCallback callback =
            new CompletionCallback(this, resultMap, waitForAll);

        // Each entry goes into the set before its listener is attached, so a completion fired
        // during addListener finds and removes it; a subscribable listed twice is stored once.
        for (int i = 0; i < subscribables.length; i++)
        {
            synchronized (connection.getLock())
            {
                if ( null != subscribables[i] )
                    resultMap.addIfAbsent(subscribables[i]);
            }

            if (null != subscribables[i]) subscribables[i].addListener(callback);
        }

        boolean incomplete;
        StringBuffer failureDetails;

        synchronized (this.connection.getLock())
        {

            // Waits only once, so a single signal or the timeout ends the wait even if entries
            // remain.
            if (resultMap.size() != 0)
            {
                // A connection already in a terminal state skips the wait, and whatever is pending
                // is reported as incomplete below.
                if ( !this.connection.isTerminal() )
                {
                    this.connection.getLock().awaitFor( timeout );
                }
            }
            
            // See if any are outstanding.
            if (waitForAll) incomplete = 0 != resultMap.size(); 
            else  incomplete = resultMap.size() == subscribables.length;

            failureDetails = new StringBuffer();
            if ( incomplete )
            {
                failureDetails.append( "The following objects did not complete: " );

                for ( int i = 0; i < subscribables.length; i++ )
                {
                    if ( resultMap.contains( subscribables[i] ) )
                    {
                        failureDetails.append(i).append(",").append(subscribables[i].toString())
                            .append(",").append(subscribables[i].getClass()).append("; ");
                    }
                }
            }
        }

        if ( incomplete )
        {
            // 40105 marks an incomplete wait; the failure log runs only if failOnIncomplete is set
            // and that code is still the current state after setState.
            this.connection.setState( 40105 );
            failureDetails.append( "Shutdown status is: " )
                    .append( ErrorCodes.describe(this.connection.getState()) )
                    .append( ". " );

            if (failOnIncomplete && this.connection.getState() == 40105)
            {
                LogFacade.log(failureDetails, null, 5, shutdownTag);

                // When LogMessage.mode is 0 the failure is final: the hold is released and the
                // state is returned without the verbose log.
                if ( mode == 0 )
                {
                    this.connection.release();
                    return this.connection.getState();
                }
            }

            if ( verbose )
            {
                LogFacade.log(failureDetails, null, 15, shutdownTag);

                // With verbose logging and a nonzero mode, the state goes back to 40001 after the
                // details are logged.
                if ( mode != 0 ) this.connection.setState( 40001 );
            }

        }
        else
            this.connection.setState( 40001 );

        this.connection.release();
        return this.connection.getState();
    }

    public int waitForAll( Subscribable[] subscribables, long timeout, boolean failOnIncomplete )
    {
        return this.waitFor(subscribables, timeout, failOnIncomplete, true);
    }

}
