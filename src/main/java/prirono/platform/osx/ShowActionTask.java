/*
 * Replaces any open action alert. It disposes the previous frame and re-enables the menu. Then,
 * for a non-null item of kind 2 or 3, it opens a new frame and shows a modal alert over it; other
 * kinds and a null item only clear.
 */
package prirono.platform.osx;

import javax.swing.JFrame;

import prirono.Described;

final class ShowActionTask implements Runnable {
	final MacDialogs owner;
 	private final Described item;
 	private final int action;

	ShowActionTask(MacDialogs owner,Described item,int kind) {
		this.owner = owner;
		this.item = item;
		this.action = kind;
	}

	public void run() {
		if (MacDialogs.getFrame(owner) != null) {
			MacDialogs.getFrame(owner).dispose();
			MacDialogs.getOwner(owner).enableMenuItems(true);
			MacDialogs.setFrame(owner, null);
		}
		if ( item != null ) {
			switch (action) {
				case 2 :
				case 3 :
					MacDialogs.setFrame(owner, new JFrame());
					MacDialogs.showAlertDialogFor(owner,item,MacDialogs.getFrame(owner));
			
					break;
				default :
			}
		}
	}
}
