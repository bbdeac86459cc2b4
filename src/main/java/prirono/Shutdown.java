/*
 * Stops a set of Stoppable tasks once. The first stop call runs each task's stop and then drops
 * the set; later calls return false and do nothing.
 */
package prirono;

public class Shutdown {
	private IdentitySet tasks = new IdentitySet();

	private boolean stopped = false;

	private Waiter lock = new Waiter();

	public boolean stop() {
		synchronized (lock) {
			if (stopped) {
				return false;
			}
			stopped = true;
		}
		EntryIterator en = tasks.getRoot();
		while (en.hasNext()) {
			Stoppable task = (Stoppable) en.next();
			task.stop();
		}
		tasks = null;
		return true;
	}
}
