/*
 * Declares a Subscribable that can be stopped, flushed and asked about availability.
 */
package prirono;

public interface Selectable extends Subscribable {

	/**
	 * Stops the selectable.
	 */
	void stop();

	boolean isAvailable(int value);

	void flush();
}
