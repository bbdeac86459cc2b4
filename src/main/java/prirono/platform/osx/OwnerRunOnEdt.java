/*
 * Event-thread entry for posted tasks: wraps the task in EdtTaskWrapper and passes it to
 * Launcher.execute.
 */
package prirono.platform.osx;

import prirono.Launcher;

final class OwnerRunOnEdt implements Runnable {
	final MacPlatform owner;
 	private final Runnable task;

    OwnerRunOnEdt(MacPlatform owner,Runnable task) {
		this.owner = owner;
        this.task = task;
    }

	public void run() {
        Launcher.execute( new EdtTaskWrapper(this, task) ); 
    }
}
