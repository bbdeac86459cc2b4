/*
 * Log message whose text is empty and whose name is fixed at construction.
 */
package prirono;

public abstract class NamedLogMessage extends LogMessage
{
	public final String name;
	
	public NamedLogMessage( ConfigSource source, String name )
	{
		super( source, "" );
		this.name = name;
	}
}
