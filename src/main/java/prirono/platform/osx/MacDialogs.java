/*
 * Shows modal Swing alerts and yes/no confirmations for the Mac platform. Work reaches the event
 * thread in two ways: through the owner's post queue via runOnUi, or through invokeAndWait wrapped
 * in OwnerRunOnEdt when the caller must wait. Both ways are skipped once the inherited lifecycle
 * gate is terminal, and the waiting way is also skipped while the owner is active. Small task
 * classes call back in through the static accessors. The current item, icon and debug switch are
 * static and shared by all instances.
 */
package prirono.platform.osx;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import prirono.Base;
import prirono.Described;
import prirono.Waiter;
import prirono.Handler;
import prirono.LifecycleGate;
import prirono.LogFacade;

/** 
 * MacDialogs shows the Swing alert and confirmation dialogs on the Mac.
 */
public class MacDialogs extends Base implements Handler {
    /**
     * Static, so the item set by InitListenersTask titles every dialog. It must be non-null before
     * any alert or confirmation is shown.
     */
    private static Described currentItem;
    private MacPlatform owner;
    /**
     * Frame behind the current action alert; ShowActionTask disposes and replaces it.
     */
    private JFrame frame;
    private static boolean dialogShowing = false;
    /**
     * Shared by all instances and loaded by the first constructor to find it null.
     */
    private static Icon icon = null;
	 public static boolean debugFlag3 = false;
	
    /** Creates a new instance of MacDialogs, loading the shared icon once.
     */
    public MacDialogs(MacPlatform owner) {
        super();
        if (icon == null) {
            icon = new ImageIcon(MacOpener.getBaseDir()+"prirono_icon_big.GIF", "Prirono");
        }
		this.owner = owner;
    }
    
    public static void setCurrentItem(Described item) {
        currentItem = item;
    }

    /**
     * Opening and closing show the same alert and wait until it is dismissed, as poll waits; on the
     * event thread itself the alert is only queued.
     */
    public void onOpen(Described item) {
        onClose(item);
    } 
    public void onClose(Described item) {
        // On the event thread invokeAndWait would throw, so the alert is queued instead and this
        // returns at once.
        if (SwingUtilities.isEventDispatchThread()) { runOnUi( new ShowAlertTask(this,item) ); return; }
        try {
            // Blocks until the alert is closed. An interruption or a failure inside the task is
            // caught and ignored.
            if (!state.isTerminal() && !owner.isActive()) SwingUtilities.invokeAndWait(new OwnerRunOnEdt(owner, new ShowAlertTask(this,item)));
        } catch (Exception e) {
        }
    }
    private void showAlertDialog(Described item, JFrame popup) {
		owner.enableMenuItems(false);
        owner.activate();
        String message = (item == null) ? null : item.getName();
        String category = (item == null) ? null : item.getDescription();
        // Either value may be null; string concatenation then logs it as "null".
        LogFacade.log("{%]bJk"+category+"{%]D6N"+message, null, 15, "{%]zg7");

        // Modal, so this returns only when dismissed, and the menu stays disabled meanwhile.
        JOptionPane.showMessageDialog(popup,
            this.wrapText(message,true),
            currentItem.getName(),
            JOptionPane.INFORMATION_MESSAGE, icon);
            
        owner.enableMenuItems(true);
    }
    /** Insert line breaks as appropriate within popup boxes 
     */
    private String wrapText(String str, boolean firstLine) {
        // Text with a newline after index 0 is returned unchanged, and carriage returns become
        // newlines. Otherwise a line breaks once it exceeds 65 characters for the first line or 50
        // after that. For example, 80 characters with spaces at 52 and 70 give the first 52
        // characters, a newline, and the 27-character rest unchanged.
        final int size = firstLine ? 65 : 50 ;
        if( str == null || str.indexOf("\n") > 0 ) {
            return str;
        }
        else if( str.indexOf("\r") > 0 ) {
            return str.replaceAll("\r", "\n");
        }
        else if (str.length() > size) {
            // The space search starts at index 50 for both widths; if no space follows, the text
            // is returned whole.
            int pos = str.indexOf( " ", 50);
            if (pos < 0) {
                return str;
            }
            return str.substring(0,pos) + "\n" +
                wrapText( str.substring(pos+1), false );
        }
        return str;
    }
	/**
	 * Always returns false; for kinds 2 and 3 the alert is shown later on the event thread.
	 */
	public boolean offer ( Described item, int kind ) {
		this.runOnUi( new ShowActionTask(this,item,kind) );
		return false;
	}
    public int poll ( Described application ) {
		boolean debugFlag = debugFlag3;	
        // ConfirmTask fills this. choice stays 0 if the dialog never runs: when the gate is
        // terminal, the owner is active, or the call throws.
        ConfirmResult result = new ConfirmResult(this);
        final String message = (application == null) ? null : application.getName();
        final String category = (application == null) ? null : application.getDescription();
        LogFacade.log("{%]bJk"+category+"{%]D6N"+message, null, 15, "{%]zg7");
        // Waits until the user has answered on the event thread (poll is never called from it).
        try {
            if (!state.isTerminal() && !owner.isActive()) SwingUtilities.invokeAndWait(new OwnerRunOnEdt(owner, new ConfirmTask(this, result, message)));
        } catch (Exception e) {
        }
        // Callers get 6 for Yes, 7 for any other answer, or 0 when nothing was asked.
        int rc = ( result.choice );
        if ( Waiter.debugFlag ) debugFlag3 = !debugFlag;
        return rc;
    }
    // hand the task to the owner for the event dispatch thread unless shut down
	private void runOnUi(Runnable task) {
        if (!state.isTerminal()) { owner.post(task); }
	}
    /**
     * Closing is queued rather than immediate, so the gate closes only when DismissTask runs on
     * the event thread.
     */
    public void stop() {
        runOnUi( new DismissTask(this) );
    }

    /**
     * These static bridges let the package's task classes reach private members and the shared
     * state.
     */
    static void showAlertDialogFor(MacDialogs dialogs, Described item, JFrame popup) {
        dialogs.showAlertDialog(item, popup);
    }

    static JFrame getFrame(MacDialogs dialogs) {
        return dialogs.frame;
    }

    static MacPlatform getOwner(MacDialogs dialogs) {
        return dialogs.owner;
    }

    static void setFrame(MacDialogs dialogs, JFrame frame) {
        dialogs.frame = frame;
    }

    static String wrapTextFor(MacDialogs dialogs, String str, boolean firstLine) {
        return dialogs.wrapText(str, firstLine);
    }

    static Described getCurrentItem() {
        return currentItem;
    }

    static Icon getIcon() {
        return icon;
    }

    /**
     * Exposes the inherited lifecycle gate so DismissTask can close it.
     */
    static LifecycleGate getDelegate(MacDialogs dialogs) {
        return dialogs.state;
    }
}
