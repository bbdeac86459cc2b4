/*
 * Tracks operations in flight and stops them when the connection changes state. submit adds an
 * operation once, takes a hold on the connection and attaches the shared QueueListener to it.
 * setState copies the pending set under the connection lock and stops each copied operation.
 * shutdown marks the container closed and closes it at once only when no holds remain.
 */
package prirono;

public class ContainerOperation extends ManagedResource
{
	private IdentitySet pending = new IdentitySet();
	private QueueListener callback = new QueueListener( this );

	private boolean closed = false;

    private final boolean debugMode = false;

    // - - - - - - - - - - - - - - - - - - - - - - - -

    private boolean processRequest( Stoppable op, boolean onComplete )
    {
        boolean addSuccess;
        synchronized ( this.connection.getLock() )
        {
            if ( this.connection.isTerminal() ) addSuccess = false;
            else
            {
                boolean firstTime = this.pending.addIfAbsent( op );
                if ( !firstTime ) return true;

                if ( onComplete )
                {
                    this.connection.acquire();
                    addSuccess = LogMessage.mode == 0;
                }
                else
                    addSuccess = true;
            }
        }

        if ( addSuccess )
        {
            if ( onComplete )
            {
                Subscribable completable = (Subscribable)op;
                // The listener is attached after the lock is released, so a completion callback
                // that runs at once does not find this method holding the lock.
                completable.addListener( this.callback );
            }
            return true;
        }
        else
        {
            op.stop();
            return false;
        }
    }

    public boolean submit( Subscribable op )
    {
        return processRequest( op, true );
    }

    // - - - - - - - - - - - - - - - - - - - - - - - -

    protected boolean setState( int state )
    {
        if ( !this.connection.setState( state ) ) return false;

        final LinkedObjectList pendingCopy;
        synchronized ( this.connection.getLock() )
        {
            // The copy is taken under the lock and stop() runs on it afterwards, so each stop runs
            // without the connection lock held.
            pendingCopy = new LinkedObjectList();
            pendingCopy.addAllFrom( this.pending );
        }
        for ( EntryIterator iter = pendingCopy.getRoot(); iter.hasNext(); )
        {
            final Stoppable op = (Stoppable)iter.next();
            op.stop();
        }
        return true;
    }

    // - - - - - - - - - - - - - - - - - - - - - - - -

    /**
     * Closes once nothing is pending: at once if nothing is pending now, otherwise the completion
     * that empties it (see QueueListener) calls this again.
     */
    public void shutdown()
    {
        synchronized ( this.connection.getLock() )
        {
            this.closed = true;
            if ( this.connection.getHoldCount() != 0 ) return;
        }
        close();
    }

    static IdentitySet getPending( ContainerOperation op )
    {
        return op.pending;
    }

    static boolean isClosed( ContainerOperation op )
    {
        return op.closed;
    }

}
