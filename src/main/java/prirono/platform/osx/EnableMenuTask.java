/*
 * Passes the enabled flag to the status item's enableAllMenuItems. MacPlatform queues this task
 * only when OctoStatusItem.instance exists.
 */
package prirono.platform.osx;

import prirono.p.osx.cjava.OctoStatusItem;

final class EnableMenuTask implements Runnable {
	final MacPlatform owner;
 	private final boolean enabled;

    EnableMenuTask(MacPlatform owner,boolean enabled) {
		this.owner = owner;
        this.enabled = enabled;
    }

	public void run() {
        OctoStatusItem.instance.enableAllMenuItems(enabled);
    }
}
