/*
 * Fills the status item's two-slot native image table, with the error image in slot 0 and the
 * default image in slot 1, both taken from the base directory.
 */
package prirono.p.osx.cjava;

import prirono.Waiter;
import prirono.platform.osx.MacOpener;

final class IconInitializer implements Runnable
{
	public void run() {
		final boolean dummy = OctoStatusItem.busy;
		OctoStatusItem.initImages(2);
		OctoStatusItem.addImage(MacOpener.getBaseDir()+"prirono_error.tif", 0); // error
		OctoStatusItem.addImage(MacOpener.getBaseDir()+"prirono.tif", 1); // default
		if(dummy)
			Waiter.debugFlag = !Waiter.debugFlag;
	}
	
}
