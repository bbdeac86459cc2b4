/*
 * Stores the menu provider statically whether or not a status item exists. If one does exist, it
 * then asks that item to rebuild its menu.
 */
package prirono.platform.osx;

import prirono.Connection2;
import prirono.p.osx.cjava.OctoStatusItem;

final class SetMenuProviderTask implements Runnable {
	final MacPlatform owner;
 	private final Connection2 menuProvider;
    SetMenuProviderTask(MacPlatform owner,Connection2 menuProvider) {
        this.owner = owner;
        this.menuProvider = menuProvider;
    }

	public void run() {
		OctoStatusItem.setMenuProvider(menuProvider);
	    if ( OctoStatusItem.instance != null )  { OctoStatusItem.instance.rebuildMenu(); }
    }    
}
