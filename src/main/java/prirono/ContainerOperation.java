package prirono;

public class ContainerOperation extends ManagedResource
{
	private HandlerList pending = new HandlerList();
	private ContainerCallback callback = new ContainerCallback( this );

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
                    addSuccess = ControlFlags.mode == 0;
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
            pendingCopy = new LinkedObjectList();
            pendingCopy.addAll( this.pending );
        }
        for ( EntryIterator iter = pendingCopy.iterator(); iter.hasNext(); )
        {
            final Stoppable op = (Stoppable)iter.next();
            op.stop();
        }
        return true;
    }

    // - - - - - - - - - - - - - - - - - - - - - - - -

}
