package prirono;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 
 * Actual socket ChannelConnection chain.
 * 
 */
public class ChannelConnection extends Base implements StreamChannel {

	private Connection connection;
	private StreamSource transport;

	private InputStream input;
	private OutputStream output;

	private ChannelSelector readChannel;
	private ChannelSelector writeChannel;

	private ChannelKey readLink;
	private ChannelKey writeLink;

	private int timeout;

	public static int counter;

	/**
	 * Sets up the streams and channels. It does NOT handshake.
	 * 
	 * @throws IOException
	 */
	private void init(Connection connection, StreamSource transport) throws IOException {

		this.connection = connection;
		try {
			input = new ChannelInputStream(this);
			output = new SocketOutputStream(this);
			this.transport = transport;

			// The transport runs in non-blocking mode from here on.
			this.transport.setBlocking(false);

			writeChannel = connection.openStream(true);
			readChannel = connection.openStream(true);

			readLink = this.transport.open(readChannel);
			writeLink = this.transport.open(writeChannel);
			// The write side is started here, while the read side is only started in open().
			writeLink.run(8);

		} catch (IOException e) {
			stop();
			throw e;
		}

	}

	/**
	 * Creates the connection on the given connection's stream source.
	 * 
	 * @throws IOException
	 */
	public ChannelConnection(Connection connection) throws IOException {

		init(connection, connection.getWriter());

	}

	/**
	 * Opens the connection to a specified address.
	 * 
	 * @throws IOException
	 */
	public void open(SocketEndpoint target) throws IOException {

		// Once the gate is terminal the connection cannot be reopened.
		if (state.isTerminal()) throw new TransferException();
		try {

			// Initiate the sessionhandshake.
			boolean handshakeDone = transport.handshake(target);
			// When handshake returns false the read channel waits up to the timeout for the
			// connect, and the transport must then be open.
			if (!handshakeDone) {
				readLink.run(2);
				readChannel.select(timeout);
				if (!transport.pollConnect()) {
					throw new IOException("{%]cRr");
				}
			}
			readLink.run(4);
		} catch (IOException e) {
			stop();
			throw e;
		}

	}

	/**
	 * Returns the input stream to this socket.
	 */
	public InputStream input() {
		return input;
	}

	/**
	 * Returns the output stream to this socket.
	 */
	public OutputStream output() {

		return output;
	}

	/**
	 * Sets the timeout used while opening.
	 * 
	 * @param timeout
	 *          Timeout in milliseconds.
	 */
	public void setTimeout(int timeout) {
		// The value is later passed to select when opening and reading.
		this.timeout = timeout;

	}

	/**
	 * Closes the connection.
	 */
	public void stop() {

		// Each part is null-checked because stop() is also called from init before all parts
		// exist.
		state.stop();
		if (readChannel != null) readChannel.stop();

		if (writeChannel != null) writeChannel.stop();

		if (transport != null) transport.stop();

	}

	static LifecycleGate getState(ChannelConnection channelConnection) {
		return (channelConnection.state);
	}

	static ChannelSelector getReadChannel(ChannelConnection channelConnection) {
		return (channelConnection.readChannel);
	}

	static int getTimeout(ChannelConnection channelConnection) {
		return (channelConnection.timeout);
	}

	static StreamSource getTransport(ChannelConnection channelConnection) {
		return (channelConnection.transport);
	}

	static Connection getConfig(ChannelConnection channelConnection) {
		return (channelConnection.connection);
	}

	static ChannelSelector getWriteChannel(ChannelConnection channelConnection) {
		return (channelConnection.writeChannel);
	}
}
