/*
 * OutputStream over a ChannelConnection. Each write turns the caller's bytes into a buffer and
 * pushes it through the connection's transport, waiting on the write channel between attempts. Any
 * I/O failure stops the connection.
 */
package prirono;

import java.io.IOException;
import java.io.OutputStream;
import java.net.SocketException;

class SocketOutputStream extends OutputStream {
	final ChannelConnection connection;

	SocketOutputStream(ChannelConnection connection) {
		this.connection = connection;
	}

	public void write(byte[] data, int start, int len) throws IOException {
		if (len == 0) {
			return;
		}
		// A connection already in a terminal state rejects the write before anything is converted.
		if (ChannelConnection.getState(connection).isTerminal()) {
			throw new TransferException();
		}
		NioBuffer buffer = ChannelConnection.getConfig(connection).decode(data, start, len);
		try {
			// Repeats while buffer.isReadOnly() holds, waiting up to 60 seconds on the write
			// channel before each attempt. A transfer of zero bytes counts as a timeout, except on
			// an SslEngineHandler transport.
			while (buffer.isReadOnly()) {
				ChannelConnection.getWriteChannel(connection).select(60000L);
				boolean isBlocking = ChannelConnection.getTransport(connection).read(buffer) == 0;
				if (isBlocking && !(ChannelConnection.getTransport(connection) instanceof SslEngineHandler)) {
					throw new SocketException("Write operation timed out after 60 seconds.");
				}
			}
		} catch (IOException ex) {
			// Any I/O error stops the whole connection before the exception is rethrown.
			connection.stop();
			throw ex;
		}
	}

	public void write(int oneByte) throws IOException {
		write(new byte[]{(byte) oneByte});
	}

	public void close() throws IOException {
		// close only flushes the transport and leaves the connection running.
		ChannelConnection.getTransport(connection).flush();
	}
}
