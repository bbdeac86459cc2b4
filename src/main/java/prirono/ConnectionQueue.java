/*
 * Declares a handler queue's state: a Waiter monitor, two identity sets, a count, a capacity of
 * 10000 and a closed flag.
 */
package prirono;

public class ConnectionQueue implements ExtendedHandler {
	private int capacity = 10000;

	protected Waiter monitor = new Waiter();

	private IdentitySet pending = new IdentitySet();

	private IdentitySet waiting = new IdentitySet();

	private int count = 0;

	private boolean closed = false;

	public static int instances = 0;
}
