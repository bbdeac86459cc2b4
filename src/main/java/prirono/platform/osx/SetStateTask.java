package prirono.platform.osx;

import prirono.p.osx.cjava.OctoStatusItem;

final class SetStateTask implements Runnable {
	final MacPlatform owner;
	private final int limit;

	SetStateTask(MacPlatform owner,int limit) {
		this.owner = owner;
		this.limit = limit;
	}

	public void run() {
		// Skipped when no status item exists; setLimit already recorded the index.
		if (OctoStatusItem.instance != null) { OctoStatusItem.instance.updateImage(limit); }
	} 
}
