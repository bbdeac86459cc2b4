package prirono;

import java.io.IOException;
import java.net.Socket;

/**
 * Opens a TCP connection on its own thread and holds the resulting socket or failure.
 */
class ConnectThread extends Launcher implements Subscribable
	{
	private SocketEndpoint target;
	private Socket socket;
	private IOException failure;
	private LifecycleGate handler;
	final SocketConnection owner;

	/**
	 * The constructor starts the thread, so fields must be set before launch.
	 */
	public ConnectThread(SocketConnection parent, SocketEndpoint server)
		{
		super("tcpconnect");
		owner = parent;
		handler = new LifecycleGate(this);
		target = server;
		start();
		}

	public void run()
		{
		try
			{
			socket = new Socket(target.getAddress(), target.getPort());
			}
		catch (IOException e)
			{
			failure = e;
			// Records the failure before the state change, so listeners can read getFailure.
			handler.setState(40015);
			return;
			}
		// Only a successful state change hands the socket on.
		if (!handler.setState(40001))
			{
			// the state change was refused, so the socket is not wanted
			try { socket.close(); }
			catch (IOException e) {}
			}
		}

	/**
	 * Null until the connection succeeds.
	 */
	public Socket getSocket() { return socket; }

	public IOException getFailure() { return failure; }

	public void addListener(Callback item) { handler.addListener(item); }

	public void stop() { handler.stop(); }

	public int getState() { return handler.getState(); }
	}
