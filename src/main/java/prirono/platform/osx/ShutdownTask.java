/*
 * Final platform step on the event thread. It acquires the gate, and only if closing the gate
 * succeeds does it destroy any status item, release the gate and log.
 */
package prirono.platform.osx;

import prirono.LogFacade;
import prirono.p.osx.cjava.OctoStatusItem;

final class ShutdownTask implements Runnable {
	final MacPlatform owner;
    ShutdownTask(MacPlatform owner) {
		this.owner = owner;
	}

	public void run() {
        MacPlatform.getDelegate(owner).acquire();
        if ( !MacPlatform.getDelegate(owner).close() ) return;

        if (OctoStatusItem.instance != null) { OctoStatusItem.instance.destroy(); }
        MacPlatform.getDelegate(owner).release();

        LogFacade.log("{%]wEp", null, 15, "{%]zg7");
    }
}
