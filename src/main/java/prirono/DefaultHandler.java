/*
 * A Selectable whose flush does nothing and whose isAvailable waits, then reports false.
 */
package prirono;

public class DefaultHandler extends TimedWait implements Selectable {

	public void flush() {
	}

	public boolean isAvailable(int duration) {

		waitFor(duration);

		return false;
	}
	
	public static HandleProvider DEFAULT_HANDLER = new DefaultFactory();
}
