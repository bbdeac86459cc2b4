/*
 * Adapts a plain Runnable to ThrowingRunnable so Launcher.execute can run it; run only delegates
 * to the task.
 */
package prirono.platform.osx;

import prirono.ThrowingRunnable;

final class EdtTaskWrapper implements ThrowingRunnable {
	final OwnerRunOnEdt wrapper;
 	private final Runnable task;

    EdtTaskWrapper(OwnerRunOnEdt wrapper,Runnable task) {
		this.wrapper = wrapper;
        this.task = task;
    }

	public void run() {
        task.run();
    }
}
