/*
 * Runnable that does nothing; makeTask returns it as its result.
 */
package prirono.platform.osx;

final class NoOpTask implements Runnable {
	final MacPlatform owner;
	NoOpTask(MacPlatform owner) {
		this.owner = owner;
	}

	public void run() { } 
}
