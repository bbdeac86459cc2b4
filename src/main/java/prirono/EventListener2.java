package prirono;

/**
 * Callback interface.
 */
public interface EventListener2 {
	/**
	 * Counterpart of close(); the listener gets open, then events, then close.
	 */
	void open();

	void close();

	// Callback method to notify the application of an event
	void handle(Serializable event);
}
