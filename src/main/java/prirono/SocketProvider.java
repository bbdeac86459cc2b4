/*
 * A subscribable source of StreamChannel instances, whose creation may throw IOException.
 */
package prirono;

import java.io.IOException;

public interface SocketProvider extends Subscribable
	{
	StreamChannel openSocket() throws IOException;
	}
