package prirono;

/**
 * Receiver of log records; LogInstance hands each record to its console, file and server sinks.
 */
public interface LogRecordSink {
	/**
	 * Counterpart of close(); the listener gets open, then events, then close.
	 */
	void open();

	/**
	 * ServerLogSender ignores any record handled after its close has run.
	 */
	void close();

	// Callback method to notify the application of an event
	void handle(Serializable event);
}
