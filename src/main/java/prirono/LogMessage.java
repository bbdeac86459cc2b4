/*
 * Abstract log message with a tag, a text and the code location taken from its ConfigSource at
 * construction; collect returns the object itself and write sends nothing.
 */
package prirono;

public abstract class LogMessage extends AbstractCollector
{
	public String tag = "";

	public String message;

	/**
	 * Global switch that CompletionWaiter and ContainerOperation read to choose their failure
	 * handling.
	 */
	public static int mode;

    public LogMessage( ConfigSource source, String message )
    {
        this.location = source.getLocation();
    	this.message = message;
    }

    private final CodeLocation location;

    public final LogMessage collect()
    {
        return this;
    }

    public final void write( ProtocolBase dest ) {
     }

    public final CodeLocation getLocation()
	{
		return this.location;
	}

	/**
     * Prefixes the given text with the code location and this object's text.
	 */
	public final StringBuffer buildMessage( String redundantMessage )
	{
		return this.location.buildMessage( " at " ).append( this.toString() ).append( ": " ).append( redundantMessage );
    }
	
	public String toString()
	{
		return this.message;
	}
}
