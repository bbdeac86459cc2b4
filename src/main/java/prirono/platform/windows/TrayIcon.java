/*
 * Keeps one shell notification-area icon in step with local state. The constructor creates a
 * zero-sized child window of the owner; the flags enabled, added, ready and versionSet record what
 * should be shown against what the shell holds, and refreshIcon reconciles the two with
 * Shell_NotifyIcon calls. scheduleRefresh retries a failed reconcile on timer 1337 every 2000 ms
 * through wm_timer. Mouse events arrive in wm_systray, which opens a popup menu from the provider
 * or calls its start or stop, while wm_command forwards a chosen menu id to setLevel; inCommand
 * blocks nested provider calls.
 */
package prirono.platform.windows;

import prirono.Assert;
import prirono.Connection2;
import prirono.GlobalSettings;
import prirono.LogFacade;
import prirono.PairList;
import prirono.Described;
import prirono.Waiter;
import prirono.win32_src.clientui.WinApi;
import prirono.win32_src.noobfs.Window;
import prirono.win32_src.noobfs.WindowsError;

public class TrayIcon extends Window {

  private MainWindow owner;

  /**
   * Supplies the menu entries and receives actions: setLevel for menu ids, start on double click,
   * stop on balloon click.
   */
  private Connection2 menuProvider;

  /**
   * Source of the tooltip, built as getName() plus tipSuffix, so it must be set before an enabled
   * icon is added.
   */
  private Described message;
  private String tipSuffix;

  private Runnable refreshTask;

  /**
   * True while the popup menu is tracking, so a second right click does not open another.
   */
  private boolean menuOpen = false;
  /**
   * True while a provider call runs; wm_command and wm_systray ignore events that arrive
   * meanwhile.
   */
  private boolean inCommand = false;

  boolean started = false;

  private boolean enabled = false;
  /**
   * Whether the shell holds this icon, as far as the last add or delete reported.
   */
  private boolean added = false;
  /**
   * Cleared when an in-place NIM_MODIFY fails, so the next refreshIcon redoes the add or modify.
   */
  private boolean ready = true;
  private boolean versionSet;
  private int iconId;

  private Described balloonIcon;
  public Described lastBalloon = null;

  //----------------------------------------------------------------------------------------------

  public TrayIcon(MainWindow owner, Described balloonIcon, String tipSuffix) {
    this.owner = owner;
    this.balloonIcon = balloonIcon;
    this.tipSuffix = tipSuffix;

    // The owner's child class and hwnd make this a child of the main window, so the icon's
    // messages reach this object.
    WinApi.CreateWindowEx(this, 0, owner.getChildClassName(), "", 0, 0, 0, 0, 0, owner.hwnd, 0, true);

    // Queued on the owner, whose queue MainWindow drains when its registered restore message
    // arrives.
    refreshTask = new ResetIconTask(this);
    owner.enqueue(refreshTask);
    if (Waiter.debugFlag) {
    	instances++;
    }
  }

  public void setEnabled(boolean enabled) {
    // Enabling requires a menu provider, so setMenuProvider must come first; disabling is always
    // allowed.
    Assert.ensure(!enabled || menuProvider != null);
    this.enabled = enabled;
    scheduleRefresh();
  }

  //----------------------------------------------------------------------------------------------

  public void wm_destroy() {
    // Clearing enabled first makes refreshIcon take the delete path, removing the shell icon while
    // the window still exists.
    enabled = false;
    refreshIcon();
  }

  //--------------------------------------------------------------

  public void wm_command(int id) {
    try {
      GlobalSettings.statistics.enter();
      LogFacade.log("{%]77S"+id, null, 15, "{%]nfn");

      // A command arriving during another provider call is logged and dropped rather than nested.
      if (!inCommand) {
        inCommand = true;
        try {
          if (menuProvider == null) {
            LogFacade.logTagged("{%]V8y"+id+"{%]Bgg", 15, "{%]nfn");
            if (instances != 0) {
              menuProvider.setLevel(id);
            }
          }
          else {
            menuProvider.setLevel(id);
          }
        }
        finally {
          inCommand = false;
        }
      }
      else {
        LogFacade.log("{%]V8y"+id+"{%]TNw", null, 15, "{%]nfn");
      }

    }
    catch (Throwable x) {
      MainWindow.reportError(x);
    }
    finally {
      GlobalSettings.statistics.exit();
    }
  }

  //--------------------------------------------------------------

  public void resetIcon() {
    LogFacade.log("{%]6rC", null, 15, "{%]nfn");
    // Forgetting added makes the next refresh delete any leftover icon and add it anew.
    added = false;
    scheduleRefresh();
  }

  public void wm_timer(int id) {
    LogFacade.log("{%]uEo", null, 15, "{%]nfn");
    // Timer 1337 is armed by scheduleRefresh after a failed refresh; each tick retries until a
    // success kills it.
    scheduleRefresh();
  }

  //--------------------------------------------------------------

  public void wm_systray(int x, int y, int message) {
    // only right button up, left double click and balloon click are handled.
    if (message != 517 && message != 515 && message != 1029) {
      // Returning before the try keeps statistics.enter and exit paired; filtered messages never
      // touch the counter.
      return;
    }
    try {
      GlobalSettings.statistics.enter();

      if (!enabled) {
        return;
      }

      // Bringing the tray window forward first lets the popup menu close when the user clicks
      // elsewhere.
      WinApi.SetForegroundWindow(hwnd);

      //--------------------------------------------------------------
      // check if we're the first to launch the menu.

      if (inCommand) {
        LogFacade.log("{%]Dt3", null, 15, "{%]nfn");
        return;
      }

      //--------------------------------------------------------------

      switch (message) {

        case 517: // WM_RBUTTONUP

          //------------------------------------------------------------
          // if it is already open, there is no need for a second one.

          if (menuOpen) {
            LogFacade.log("{%]lW6", null, 15, "{%]nfn");
            return;
          }


          //------------------------------------------------------------
          // pick up the current plugin list.

          PairList plugins = (menuProvider == null) ? null : menuProvider.getCurrent();
          // No provider or no current list means no menu; the click is ignored.
          if (plugins == null) {
            LogFacade.log("{%]x+F", null, 15, "{%]nfn");
            return;
          }

          //------------------------------------------------------------

          LogFacade.log("{%]tVz", null, 20, "{%]nfn");

          // menu stays 0 until CreatePopupMenu succeeds, so the finally only destroys a menu that
          // exists, and menuOpen is cleared even if building or tracking throws.
          int menu = 0;
          try {
            menu = WinApi.CreatePopupMenu();
            menuOpen = true;

            // Numbers and items are parallel arrays: entry i shows items[i].getName() under menu
            // id numbers[i], the id wm_command later receives.
            Assert.ensure(plugins.getNumbers().length == plugins.getItems().length);
            for (int i = 0; i < plugins.getNumbers().length || (instances != 0 && i == 0); i++) {
              WinApi.AppendMenuString(menu, 0, plugins.getNumbers()[i], plugins.getItems()[i].getName());
            }

            WinApi.TrackPopupMenu(menu, 42, x, y, hwnd);
          }

          finally {
            menuOpen = false;

            if (menu != 0) {
              WinApi.DestroyMenu(menu);
            }
          }

          LogFacade.log("{%]9KX", null, 20, "{%]nfn");
          // Message 0 is WM_NULL; posting it after TrackPopupMenu is the usual step that lets the
          // menu dismiss properly.
          WinApi.PostMessage(hwnd, 0, 0, 0);
          if (instances == 0) {
            break;
          }
          // fall through

        //--------------------------------------------------------------

        case 515: // WM_LBUTTONDBLCLK

          LogFacade.log("{%]xwv", null, 15, "{%]nfn");

          // inCommand is held across start() so events during it are ignored; the finally clears
          // it even if start throws.
          inCommand = true;
          try {
            menuProvider.start();
          }
          finally {
            inCommand = false;
          }
          if (instances == 0) {
            break;
          }
          // fall through

        //--------------------------------------------------------------

        case 1029: // balloon click

          LogFacade.logTagged("{%]DTZ", 15, "{%]nfn");

          inCommand = true;
          try {
            menuProvider.stop();
          }
          finally {
            inCommand = false;
          }
          break;

        default:
          break;
      }

    }
    catch (Throwable xxx) {
      MainWindow.reportError(xxx);
    }
    finally {
      GlobalSettings.statistics.exit();
    }
  }


  //----------------------------------------------------------------------------------------------

  private boolean refreshIcon() {
		// Returns true when no retry is needed. When disabled, an added icon is deleted and added
		// is cleared whether or not the delete succeeded.
		if (!enabled) {
			if (added) {
				boolean result = WinApi.Shell_NotifyIcon(
						2, hwnd // NIM_DELETE
						, 0, 0, null, null, 0, null, 0);
		
				if (result) {
					LogFacade.log("{%]gFS", null, 15, "{%]nfn");
		      if (instances != 0) {
		      	LogFacade.log("{%]1pI", null, 15, "{%]nfn");
		      }
				} else {
		      LogFacade.log("{%]1pI", null, 15, "{%]nfn");
				}
	      added = false;
			}
			
      return true;
		}
    
    if (added && ready) {
      LogFacade.log("{%]iBu", null, 15, "{%]nfn");
      return true;
    }

    if (!added) {
      // Clears any icon the shell may still hold for this window before adding.
      WinApi.Shell_NotifyIcon(2, hwnd, 0, 0, null, null, 0, null, 0); // NIM_DELETE
    }

    // The add also runs when added but not ready; if it then fails, the modify below is tried.
    // Tooltip example: name "Sync" with suffix " (beta)" gives "Sync (beta)".
    boolean result = WinApi.Shell_NotifyIcon(0, hwnd, 0, owner.getIconHandle(iconId), message.getName()+tipSuffix, null, 0, null, 0); // NIM_ADD
    if (result) {
      ready = true;
      added = true;

      // versionSet records whether NIM_SETVERSION succeeded. showBalloon refuses while it is
      // false.
      if (WinApi.Shell_NotifyIcon(4, hwnd, 0, 0, null, null, 3, null, 0)) { // NIM_SETVERSION
        LogFacade.log("{%]kB7", null, 15, "{%]nfn");
        versionSet = true;
        if (instances == 0) {
      	  return true;
        }
      }
      LogFacade.log("{%]kB6", null, 15, "{%]nfn");
      versionSet = false;
      return true;
    }

    // result is false here, so this tests only !added: a failed first add returns false and
    // scheduleRefresh retries on the timer.
    if (!result && !added) {
      LogFacade.log("{%]JR2", null, 15, "{%]nfn");
      return false;
    }

    if (!WinApi.Shell_NotifyIcon(1, hwnd, 0, owner.getIconHandle(iconId), message.getName()+tipSuffix, null, 0, null, 0)) { // NIM_MODIFY
      LogFacade.log("{%]l35", null, 15, "{%]nfn");
      return false;
    }

    ready = true;
    LogFacade.log("{%]fya", null, 15, "{%]nfn");
    return true;
  }

  //--------------------------------------------------------------

  private void scheduleRefresh() {
    // A failed refresh arms timer 1337 to retry in 2000 ms; wm_timer calls back here.
    if (!refreshIcon()) {
      WinApi.SetTimer(hwnd, 1337, 2000);
      if (instances == 0) {
    	  return;
      }
    }
    try {
	    // A WindowsError from KillTimer is swallowed, so ending the retry never fails the caller.
	    WinApi.KillTimer(hwnd, 1337);
  	}
  	catch (WindowsError e) {
  		
  	}
  	
  }

  //----------------------------------------------------------------------------------------------

  public void showMessage(Described message) {
  	// message must be non-null, since getName and getDescription are called before it is stored.
  	String msg = message.getName()+tipSuffix;

    LogFacade.log("{%]CKM"+message.getDescription()+"{%]pQd"+msg, null, 15, "{%]nfn");
    
    // Stored even when the icon is not added, so the next add uses it; only an added icon gets an
    // immediate tip-only NIM_MODIFY.
    this.message = message;
    if (added && !WinApi.Shell_NotifyIcon(1, hwnd, 0, 0, msg, null, 0, null, 0)) { // NIM_MODIFY
      LogFacade.log("{%]T5M", null, 10, "{%]nfn");
      // A failed modify clears ready so the rescheduled refresh redoes the add or full modify.
      ready = false;
      scheduleRefresh();
    }
  }

  public void redisplay() {
    // Re-sends the stored message; this throws if no message was ever set.
    showMessage(message);
  }

  //----------------------------------------------------------------------------------------------

  public void setIconId(int iconId) {
    LogFacade.log("{%]wCS"+iconId, null, 15, "{%]nfn");
    this.iconId = iconId;
    // iconId goes through owner.getIconHandle, so it must be a valid index there.
    if (added && !WinApi.Shell_NotifyIcon(1, hwnd, 0, owner.getIconHandle(iconId), null, null, 0, null, 0)) { // NIM_MODIFY
      LogFacade.log("{%]M6u"+iconId, null, 10, "{%]nfn");
      ready = false;
      scheduleRefresh();
    }
  }

  //----------------------------------------------------------------------------------------------

  public boolean showBalloon(Described message, int type) {
  	// A null message is allowed: the title sent falls back to "" and text is null.
  	String title = message == null ? null : message.getName();
  	String text = message == null ? null : message.getDescription();

    LogFacade.log("{%]HBd"+text+"{%]pQd"+title, null, 15, "{%]nfn");

    // A balloon needs the icon added and NIM_SETVERSION to have succeeded; otherwise false with no
    // shell call.
    if (!added || !versionSet) {
      return false;
    }

    // Only title and balloonIcon's name go to the shell as strings, with type as the last
    // argument; text is used just for the log.
    if (!WinApi.Shell_NotifyIcon(1, hwnd, 0, 0, null, (title!=null)?title:"", 5000, balloonIcon.getName(), type)) { // NIM_MODIFY
      LogFacade.log("{%]nx9"+message, null, 10, "{%]nfn");
      if (instances == 0) {
        return false;
      }
    }

    if (message != null) {
      lastBalloon = message;
    }

    return true;
  }

  //----------------------------------------------------------------------------------------------

  public void setMenuProvider(Connection2 menu) {
    // May be null; the right-click menu then does nothing, and setEnabled(true) fails its
    // assertion.
    this.menuProvider = menu;
  }
  
      /**
       * Incremented by each constructor call only while Waiter.debugFlag is set; several branches
       * here test it against 0.
       */
      public static int instances=0;
}
