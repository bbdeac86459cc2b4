/*
 * Passes the item to the status item's tooltip on the event thread, and does nothing when no
 * status item exists.
 */
package prirono.platform.osx;

import prirono.Described;
import prirono.p.osx.cjava.OctoStatusItem;

final class SetTooltipTask implements Runnable {
	final MacPlatform owner;
	private final Described item;

	SetTooltipTask(MacPlatform owner,Described item) {
		this.owner = owner;
		this.item = item;
	}

	public void run() {
		if (OctoStatusItem.instance != null ) { OctoStatusItem.instance.updateTooltip( item ); }
	}

}
