/*
 * Subscribable byte channel opened to a SocketEndpoint, exposing input and output streams and a
 * timeout in seconds.
 */
package prirono;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface StreamChannel extends Subscribable
	{
	void open(SocketEndpoint address) throws IOException;
	InputStream input();
	OutputStream output();
	void setTimeout(int seconds);
	}
