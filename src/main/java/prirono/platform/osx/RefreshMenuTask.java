/*
 * Refreshes the status item's menu; OctoStatusItem.instance must exist when this runs.
 */
package prirono.platform.osx;

import prirono.p.osx.cjava.OctoStatusItem;

final class RefreshMenuTask implements Runnable {
	final MacPlatform owner;
	RefreshMenuTask(MacPlatform owner) {
		this.owner = owner;
	}

	public void run() {
		OctoStatusItem.instance.refreshMenu();
	} 
}
