package prirono;

/**
 * Creates a new default handler on each call.
 */
final class DefaultFactory implements HandlerFactory {
	public Selectable create() {
		return new DefaultHandler();
	}
}
