/*
 * Launcher whose run drives a message loop built for the given callback. MacPlatform.makeTask
 * starts it before it queues listener setup.
 */
package prirono.platform.osx;

import prirono.Launcher;
import prirono.Output;
import prirono.unix.LoopFactory;

final class ExternalWaitTask extends Launcher {
    final private Output callback;
    final MacPlatform platform;
    ExternalWaitTask(MacPlatform owner,String name, Output callback) {
    	super(name);
    	platform = owner;
        this.callback = callback;
	}

	public void run() {
        LoopFactory.createMessageLoop(this.callback).run();
    }
}
