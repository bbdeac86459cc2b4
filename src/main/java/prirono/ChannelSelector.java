package prirono;

import java.io.IOException;

/**
 * Base class for channel types tied to one connection; subclasses create channels by id and define
 * how to stop.
 */
public abstract class ChannelSelector implements Stoppable {

	protected final Connection connection;

	public abstract Container createChannel(long channelId) throws IOException;

	protected ChannelSelector(Connection connection) {
		this.connection = connection;
	}

	public abstract void stop();
}
