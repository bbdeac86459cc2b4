package prirono;

import java.io.IOException;

/**
 * Base class for selectors tied to one connection; subclasses wait up to a timeout for ready keys
 * and define how to stop.
 */
public abstract class ChannelSelector implements Stoppable {

	/**
	 * This is the one connection the selector is bound to, fixed for its whole lifetime.
	 */
	protected final Connection connection;

	public abstract Container select(long timeout) throws IOException;

	protected ChannelSelector(Connection connection) {
		this.connection = connection;
	}

	public abstract void stop();
}
