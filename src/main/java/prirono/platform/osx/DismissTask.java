/*
 * Closes the dialogs' lifecycle gate when run on the event thread.
 */
package prirono.platform.osx;

final class DismissTask implements Runnable {
	final MacDialogs owner;
	DismissTask(MacDialogs owner) {
		this.owner = owner;
	}

	public void run() {
        MacDialogs.getDelegate(owner).close();
	}
}
