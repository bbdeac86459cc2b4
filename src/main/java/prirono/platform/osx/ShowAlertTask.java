/*
 * Shows the modal alert for the item with no parent frame, running on the event thread.
 */
package prirono.platform.osx;

import prirono.Described;

final class ShowAlertTask implements Runnable {
	final MacDialogs owner;
 	private final Described item;

    ShowAlertTask(MacDialogs owner,Described item) {
		this.owner = owner;
        this.item = item;
    }

	public void run() {
		MacDialogs.showAlertDialogFor(owner,item,null);
	}
}
