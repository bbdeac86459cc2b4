package prirono;

public class TimedWait extends Base implements Subscribable {
	/**
	 * Returns false if stopped before or during the wait. A value of 0 returns true at once.
	 */
	public boolean waitFor(long millis) {
		if (millis <= 0) {
			if (millis < 0) {
				Assert.ensure(false, "{%]16Y");
			}
			return true;
		}
		synchronized (context.getWaiter()) {
			if (context.isStopped()) {
				return false;
			}
			context.getWaiter().awaitFor(millis);
			if (context.isStopped()) {
				return false;
			}
		}
		return true;
	}

	public void stop() {
		if (!context.isActive()) {
			return;
		}
		synchronized (context.getWaiter()) {
			context.signal();
		}
	}
}
