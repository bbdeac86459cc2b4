package prirono.platform.windows;

import prirono.Base;
import prirono.Callbacks;
import prirono.Connection2;
import prirono.Described;
import prirono.Handler;
import prirono.LifecycleGate;
import prirono.Output;

/**
 * Tray session. All UI work is posted to the window thread of a MainWindow.
 */
public class ClientSession extends Base implements Callbacks {
	/**
	 * Stays null until makeTask creates the window. start, stop2, register, setLimit, onEvent and
	 * post dereference it, so they must not run before that.
	 */
	private MainWindow dispatcher;
	/**
	 * volatile so a tray icon stored through setTrayIcon is seen by the thread calling getStats.
	 */
	private volatile TrayIcon trayIcon;
	private Described peerInfo;

	public ClientSession() {
		dispatcher = null;
		trayIcon = null;
		peerInfo = null;
	}

	public Runnable makeTask(Described peerInfo, Output output, String group, String windowClassName) {
		Runnable rt = new EmptyTask(this);
		this.peerInfo = peerInfo;
		// The terminal check and the window creation share the state lock, so no window is created
		// once the lifecycle is terminal. Both paths return the same empty task.
		synchronized (state.getLock()) {
			if (state.isTerminal())
				return rt;
			dispatcher = new MainWindow();
		}
		state.acquire();
		state.attach(dispatcher);
		dispatcher.start(output, group, windowClassName);
		dispatcher.runOnWindowThread(new TrayIconCreator(this, peerInfo, group));		
		
		return rt;
	}

	public void start() {
		dispatcher.runOnWindowThread(new EnableTrayRunnable(this));
	}
	
	public void stop2() {
		dispatcher.runOnWindowThread(new RefreshTrayRunnable(this));
	}	
	
	public void stop() {
		if (!state.close())
			return;
		// dispatcher is still null if makeTask returned early.
		if (dispatcher != null) {
			dispatcher.stop();
		}
	}

	public void register(Described peerInfo) {
	   dispatcher.runOnWindowThread(new ShowMessageRunnable(this, peerInfo));
	}

	public void setLimit(int iconId) {
	   dispatcher.runOnWindowThread(new SetIconRunnable(this, iconId));
	}

	public Handler getStats() {
		// The router receives the tray icon current at this moment; later setTrayIcon calls do not
		// reach it.
		return new PeerRouter(dispatcher, trayIcon, peerInfo);
	}

	/**
	 * Sets the menu provider
	 * @param mp the provider
	 */
	public void onEvent(Connection2 mp) {
		dispatcher.runOnWindowThread(new SetMenuProviderRunnable(this, mp));
	}

	public void post(Runnable runnable) {
		dispatcher.runOnWindowThread(runnable);
	}

	static LifecycleGate getCore(ClientSession session) {
		return session.state;
	}

	static MainWindow getDispatcher(ClientSession session) {
		return session.dispatcher;
	}

	static void setTrayIcon(ClientSession session, TrayIcon trayIcon) {
		session.trayIcon = trayIcon;
	}

	static TrayIcon getTrayIcon(ClientSession session) {
		return session.trayIcon;
	}
}
