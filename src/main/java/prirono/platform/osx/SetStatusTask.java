package prirono.platform.osx;

import prirono.Connection2;
import prirono.p.osx.cjava.OctoStatusItem;

final class SetStatusTask implements Runnable {
	final MacPlatform owner;
 	private final Connection2 item;
    SetStatusTask(MacPlatform owner,Connection2 item) {
        this.owner = owner;
        this.item = item;
    }

	public void run() {
		// The provider is stored regardless; the menu is rebuilt only when a status item exists.
		OctoStatusItem.setMenuProvider(item);
	    if ( OctoStatusItem.instance != null )  { OctoStatusItem.instance.rebuildMenu(); }
    }    
}
