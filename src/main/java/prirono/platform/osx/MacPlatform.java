/*
 * Implements the Mac callbacks by queuing small task objects onto the Swing event thread through
 * post, each wrapped in OwnerRunOnEdt. Once the inherited lifecycle gate is terminal, post only
 * logs. makeTask starts the external message loop and queues listener setup. start then queues the
 * menu callback install, which needs those listeners to exist. stop queues ShutdownTask. The
 * listener fields are written by the tasks through the static accessors.
 */
package prirono.platform.osx;

import javax.swing.SwingUtilities;

import prirono.Base;
import prirono.Callbacks;
import prirono.Connection2;
import prirono.Described;
import prirono.Handler;
import prirono.LifecycleGate;
import prirono.LogFacade;
import prirono.Output;
import prirono.p.osx.cjava.AppListener;
import prirono.p.osx.cjava.OctoStatusItem;
import prirono.p.osx.cjava.noobfs.AppleEventsListener;

/** MacPlatform drives the Mac status item and listeners from the Swing event thread.
 */
public class MacPlatform extends Base implements Callbacks {
    private AppListener appListener;
    private final MacPlatform self = this;
    private AppleEventsListener appleEventsListener;

    public Runnable makeTask( Described application,Output callback, String progName, String progPath) {
		Runnable done = new NoOpTask(this);
        // The same no-op task is returned either way; when the gate is terminal nothing is started
        // or queued.
        if (state.isTerminal()) { return done; }
		// The wait loop gets its own Launcher and starts before the listener setup is queued.
		new ExternalWaitTask(this,"wait external", callback).start();
		post( new InitListenersTask(this, application,callback) );
		return done;
    }

	public void onEvent(Connection2 menuProvider) {
		post( new SetMenuProviderTask(this, menuProvider) );
	}

	public void start() {
        post( new InstallMenuCallbackTask(this) );
	}
	public void register(Described application) {
		// The provider is stored now; the visible tooltip updates later, and only if a status item
		// exists then.
		OctoStatusItem.setTooltipProvider( application );
		post( new SetTooltipTask(this,application) );
	}
    public void setLimit(int limit) {
        // The index is stored now; the redraw is queued.
        OctoStatusItem.setImageIndex(limit);
        post( new SetImageTask(this,limit) );
    }
    public void stop2() {
        post( new RefreshMenuTask(this) );
    }
    public Handler getStats() {
        return new MacDialogs(this);
    }
	public void post(Runnable task) {
        // Normally returns right after queuing. The log call runs when the gate is terminal, and
        // also after queuing while MacDialogs.debugFlag3 is set.
        if (!state.isTerminal()) {
            SwingUtilities.invokeLater(new OwnerRunOnEdt(this,task));
			if ( !MacDialogs.debugFlag3 ) return; 
		}
        LogFacade.log("{%]pVC", null, 15, "{%]zg7");
	}
	public void enableMenuItems(boolean enabled) {
		// Checked at posting time; EnableMenuTask itself does not check again.
		if (OctoStatusItem.instance != null ) {
			post( new EnableMenuTask(this,enabled) );
		}
	}
    public void stop() {
		// Shutdown is queued like other tasks, so tasks posted earlier run before it.
		post( new ShutdownTask(this) );
    }
    public void activate() {
        // appListener stays null until InitListenersTask has run.
        appListener.makeActive(); 
    }

    static MacPlatform getSelf(MacPlatform platform) {
        return platform.self;
    }

    static void setAppListener(MacPlatform platform, AppListener listener) {
        platform.appListener = listener;
    }

    static AppListener getAppListener(MacPlatform platform) {
        return platform.appListener;
    }

    static void setAppleEventsListener(MacPlatform platform, AppleEventsListener listener) {
        platform.appleEventsListener = listener;
    }

    static AppleEventsListener getAppleEventsListener(MacPlatform platform) {
        return platform.appleEventsListener;
    }

    static LifecycleGate getDelegate(MacPlatform platform) {
        return platform.state;
    }

}
