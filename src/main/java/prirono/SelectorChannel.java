package prirono;

import java.io.IOException;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Set;

/**
 * A ChannelProvider for TCPStreamConnections.
 * 
 */
public class SelectorChannel extends ChannelSelector {


	public String identity = "";

	public static int count;
	Selector selector;

	/**
	 * Creates a new instance.
	 * 
	 * @param selector
	 *          .
	 */
	SelectorChannel(Connection connection, Selector selector) {
		super(connection);
		this.selector = selector;
		// The creation stack trace is logged by finalize if the selector was never closed.
		identity = Diagnostics.currentStackTrace();

	}

	/**
	 * Gets the new states from the OS mechanism and returns them.
	 */
	private Container collectReady() throws IOException {
		int mode = count;

		Set keys = selector.selectedKeys();

		if (keys == null) {
			LogFacade.logTagged("{%]Crt", 10, "{%]Dos");
			throw new IOException("{%]cvi");
		}
		// The selected keys are replaced in place by their attachments.
		Object[] attachments = keys.toArray();
		int index = 0;
		for (boolean skipCheck = mode != 0; skipCheck || index < attachments.length; skipCheck = false) {
			attachments[index] = ((SelectionKey) attachments[index]).attachment();
			index++;
		}

		// Clearing the selected set means the next select reports only keys that became ready
		// again.
		keys.clear();
		return CodecUtil.toListAll(attachments);
	}

	/**
	 * Waits up to the given time for ready keys and returns their attachments.
	 */
	public Container select(long timeout) throws IOException {
		try {
			selector.select(timeout);
			return collectReady();
		} catch (IOException e) {
			stop();
			throw e;
		} catch (ClosedSelectorException e) {
			stop();
			throw new TransferException();
		}

	}

	/**
	 * Closes the selector.
	 */
	public void stop() {
		try {
			selector.close();
		} catch (IOException e) {
			LogFacade.log(new StringBuffer("{%]24u").append(e).toString(), null, 10, "{%]Dos");
		}

	}

	public void finalize() {
		if (selector.isOpen()) Connection.log(this, identity);
	}

}
