package prirono.p.osx.cjava.noobfs;

import prirono.Launcher;
import prirono.LogFacade;
import prirono.ThrowingRunnable;
import prirono.Waiter;
import prirono.platform.osx.LevelListener;
import prirono.platform.osx.UrlListener;

/**
 * Bridge for Cocoa callbacks. Native code calls the FromCocoa methods, which queue their work on
 * Launcher.
 */
public class AppleEventsListener
{
  public AppleEventsListener(UrlListener listener)
  {
    final boolean dummy = AppleEventsListener.busy;
    // initialize the native part
    urlCallback = listener;
    // urlCallback is assigned before the native side is initialized, so a URL that arrives right
    // after setup already has a target.
    initMethodIDs();
    initObj();
    if(Waiter.debugFlag)
      busy = !dummy;
  }

  public void setMenuCallback(LevelListener itemCallback) {
  	this.itemCallback = itemCallback;
  }

  /** Called from native code on a URL click; passed to the URL callback. */
  public void urlClickedFromCocoa(final String url)
  {
  	Launcher.execute(new ThrowingRunnable() {
  		public void run() {
					final boolean dummy = AppleEventsListener.busy;
					LogFacade.logSimple("{%]eM7"+url+"{%]ZAW", 15);
  				urlCallback.setUrl(url);
					if(dummy)
  				  Waiter.debugFlag = !Waiter.debugFlag;
  			}
  		});
  }
  
  /** Called from native code on a menu item click; passed to the item callback. */
  public void clickedFromCocoa(final int index)
  {
  	Launcher.execute(new ThrowingRunnable() {
  		public void run() {
					// Until setMenuCallback is called, itemCallback is null and a menu click fails
					// inside the task.
					itemCallback.setLevel(index);	
  			}
  		});
  }

  // attributes
  private UrlListener            urlCallback;
  private LevelListener          itemCallback;

  // private native
  private native void initObj();

  // statics
  private native static void initMethodIDs();
	public static boolean        busy  = false;
}
