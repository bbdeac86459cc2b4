/*
 * Runs the yes/no question on the event thread. It disables the status menu, brings the app
 * forward and shows a modal option dialog with localized Yes and No buttons. It then re-enables
 * the menu and stores the outcome in the shared ConfirmResult.
 */
package prirono.platform.osx;

import javax.swing.JOptionPane;

import prirono.FormattedMessage;
import prirono.Waiter;

final class ConfirmTask implements Runnable {
	final MacDialogs owner;
    private final ConfirmResult result;
 	private final String message;

    ConfirmTask(MacDialogs owner,ConfirmResult result, String message) {
		this.owner = owner;
        this.result = result;
		this.message = message;
	}

	public void run() {
		boolean debugFlag = MacDialogs.debugFlag3;
	    MacDialogs.getOwner(owner).enableMenuItems(false);
        
        Object[] options = {
            (new FormattedMessage("ButtonYes")).getName(),
            (new FormattedMessage("ButtonNo")).getName()
            };
        MacDialogs.getOwner(owner).activate();
        result.choice = JOptionPane.showOptionDialog(null,
            MacDialogs.wrapTextFor(owner,message,true),
            MacDialogs.getCurrentItem().getName(),
            JOptionPane.YES_NO_OPTION,
            JOptionPane.QUESTION_MESSAGE,
            MacDialogs.getIcon(),
            options,
            options[0]
            );
        MacDialogs.getOwner(owner).enableMenuItems(true);

        // Yes becomes 6. No, or closing the dialog (which returns CLOSED_OPTION, -1), becomes 7.
        result.choice = ( result.choice == JOptionPane.YES_OPTION ) ?
            6 : 7;
      if ( debugFlag ) Waiter.debugFlag = !Waiter.debugFlag;
    }
}
