/*
 * Sets up the Mac listeners on the event thread. It records the item as the dialogs' current item,
 * creates the AppListener for the callback and platform, and then wraps that listener in an
 * AppleEventsListener. Because of that wrapping, the AppListener must be stored first.
 */
package prirono.platform.osx;

import javax.swing.JFrame;

import prirono.Described;
import prirono.Output;
import prirono.p.osx.cjava.AppListener;
import prirono.p.osx.cjava.noobfs.AppleEventsListener;

final class InitListenersTask implements Runnable {
	final MacPlatform owner;
	private final Described item;
 	private final Output callback;
    InitListenersTask(MacPlatform owner,Described item, Output callback) {
		this.owner = owner;
		this.item = item;
		this.callback = callback;
	}

	public void run() {
		MacDialogs.setCurrentItem(item);
        MacPlatform.setAppListener(owner, new AppListener(callback,MacPlatform.getSelf(owner)) );
		MacPlatform.setAppleEventsListener(owner, new AppleEventsListener( MacPlatform.getAppListener(owner) ));
        (new JFrame()).dispose();
    }
}
