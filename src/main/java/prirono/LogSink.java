/*
 * A log record sink whose handle, open and close do nothing, plus a shared static level.
 */
package prirono;

public class LogSink implements LogRecordSink {
	
public static	int	level;

	public void	handle(Serializable entry)	{}
	public void	close()				{}
	public void	open()				{}
}
