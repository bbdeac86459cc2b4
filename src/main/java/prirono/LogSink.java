package prirono;

/**
 * Accepts and discards every record.
 */
public class LogSink implements EventListener2 {
	
public static	int	level;

	public void	handle(Serializable entry)	{}
	public void	close()				{}
	public void	open()				{}
}
