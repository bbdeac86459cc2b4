/*
 * Creates the status item for the platform and gives it to the AppleEvents listener as its menu
 * callback. InitListenersTask must already have set that listener.
 */
package prirono.platform.osx;

import prirono.p.osx.cjava.OctoStatusItem;

final class InstallMenuCallbackTask implements Runnable {
	final MacPlatform owner;

    InstallMenuCallbackTask(MacPlatform owner) {
        this.owner = owner;
    }

	public void run() {
		MacPlatform.getAppleEventsListener(owner).setMenuCallback( OctoStatusItem.create( MacPlatform.getSelf(owner) )  );
	}
}
