/*
 * Redraws the status item image for the given index, skipping the call when no status item exists
 * yet.
 */
package prirono.platform.osx;

import prirono.p.osx.cjava.OctoStatusItem;

final class SetImageTask implements Runnable {
	final MacPlatform owner;
	private final int index;

	SetImageTask(MacPlatform owner,int index) {
		this.owner = owner;
		this.index = index;
	}

	public void run() {
		if (OctoStatusItem.instance != null) { OctoStatusItem.instance.updateImage(index); }
	} 
}
