/*
 * Sleeps on the shared state lock for a given time unless stopped. waitFor returns false when the
 * state is terminal before or after the wait, and stop wakes every waiter.
 */
package prirono;

public class TimedWait extends Base implements Subscribable {
	public boolean waitFor(long millis) {
		// Zero returns true at once without waiting; a negative time first fails an assertion.
		if (millis <= 0) {
			if (millis < 0) {
				Assert.ensure(false, "{%]16Y");
			}
			return true;
		}
		synchronized (state.getLock()) {
			if (state.isTerminal()) {
				return false;
			}
			state.getLock().awaitFor(millis);
			if (state.isTerminal()) {
				return false;
			}
		}
		return true;
	}

	public void stop() {
		if (!state.close()) {
			return;
		}
		synchronized (state.getLock()) {
			state.getLock().signalAll();
		}
	}
}
