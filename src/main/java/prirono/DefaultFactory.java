/*
 * Supplies a new DefaultHandler as the handle on every request.
 */
package prirono;

final class DefaultFactory implements HandleProvider {
	public Selectable getHandle() {
		return new DefaultHandler();
	}
}
