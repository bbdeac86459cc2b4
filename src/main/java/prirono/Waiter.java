/*
 * Monitor object whose wait and notify calls go through WaitSupport. await passes a zero timeout,
 * and awaitFor asserts the time is not negative.
 */
package prirono;

public class Waiter {
	public Object lockObject;

	public static boolean debugFlag = false;

	public void await() {
		awaitFor(0);
	}

	public void awaitFor(long millis) {
		Assert.ensure(millis >= 0);
		WaitSupport.waitOn(this, millis);
	}

	public void signalAll() {
		WaitSupport.notifyAllOn(this);
	}

	public void signal() {
		WaitSupport.notifyOne(this);
	}
}
