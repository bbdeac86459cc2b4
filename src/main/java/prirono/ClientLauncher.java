/*
 * Turns a launcher command line into a running client or updater session, and later shuts it down
 * or hands off to another version. start splits the line into two normalized argument lists,
 * starts a ProcessLauncher thread and then blocks in the UI task. runClient checks the two version
 * strings and takes the -waitforpid, -proxy, -exe and -launcherexe options out of the launch list.
 * It then loads user settings and the XML config, builds the logging options, creates the
 * ProgramSession and hands it to the EventListener. stop is guarded by the LifecycleGate. connect
 * records a target version once under the gate's lock and then stops with state 60000. The static
 * accessors give other code in the package access to private state.
 */
package prirono;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;

import prirono.sysinfo.Host;
import prirono.sysinfo.PlatformSelector;
import prirono.p.cjava.CMisc;
import prirono.p.cjava.noobfs.ClientVersion2;
import prirono.win32_src.clientui.WinApi;
import prirono.win32_src.noobfs.WindowsError;

public class ClientLauncher extends Waiter implements PeerLink {
	
	/**
	 * stop only goes ahead when setState returns true, and connect synchronizes on this gate's
	 * lock, so both share one gate per launcher.
	 */
	final private LifecycleGate dispatcher = new LifecycleGate();
    final ExitHandler handlerRegistry = new ExitHandler();
    
	public static String logTag = "{%]TZ0";
	
    /**
     * Both lists are parsed from the same command line. This one is only read (for -inv:, -group:
     * and -updateruninstall), so it keeps every option.
     */
    private StringList installArgs;
    /**
     * Options runClient consumes are removed from this list, so what is left is what gets passed
     * on.
     */
    private StringList launchArgs;
    
	private boolean isUpdater;
	private EventListener callback;
	private CompletionWaiter stateHolder = new CompletionWaiter();
	
	/**
	 * Stays null until the first connect, and connect uses a non-null value to ignore any later
	 * calls.
	 */
	ClientVersion2 version;
	ClientVersion2 versionExtra;
	String sessionToken;
	String serverName;
	/**
	 * Parsed from the first start argument and returned by getRemote; it stays null until
	 * runClient runs.
	 */
	ClientVersion2 installedVersion;
	String exeName;
	/**
	 * Parsed from the second start argument and returned by getLocal. It must have 3 components
	 * for the updater and 4 for the client.
	 */
	ClientVersion2 clientVersion;
	
	private AbstractSession mainSession = null;
	
	private String windowTitleSuffix;
	
	public static boolean debugMode;

	/**
	 * Removes the argument that indexOfPrefix finds for each of the four mode flags. The last one
	 * found, in the order installer, restarted, desktop, startmenu, sets the mode. Example:
	 * "-installer -desktop" loses both flags and gains "-inv:desktop". When no -inv: argument is
	 * present one is always appended, so a line with no mode flag gets "-inv:" with an empty mode.
	 * An existing -inv: argument is left as it is, and the mode found is dropped.
	 */
	public static StringList normalizeArgs(StringList args) {
		
		String invMode = "";
		
		int installIndex = args.indexOfPrefix("-installer");
		if(installIndex != -1) {
			args.remove(installIndex);
			invMode = "installer";
		}
		
		int restartIndex = args.indexOfPrefix("-restarted");
		if(restartIndex != -1) {
			args.remove(restartIndex);
			invMode = "restarted";
		}
		
		int desktopIndex = args.indexOfPrefix("-desktop");
		if(desktopIndex != -1) {
			args.remove(desktopIndex);
			invMode = "desktop";
		}
		
		int startmenuIndex = args.indexOfPrefix("-startmenu");
		if(startmenuIndex != -1) {
			args.remove(startmenuIndex);
			invMode = "startmenu";
		}
		
		if(args.indexOfPrefix("-inv:") == -1) {
			
			args.add(new StringBuffer("-inv:").append(invMode).toString());
		}
		
		return args;
	}
	
	/**
	 * The steps run in a fixed order: check versions, consume options, wait for the old process,
	 * start the callbacks, load settings and config, build the session, set up logging and stats,
	 * and notify the listener last.
	 */
	private void runClient(final Callbacks callbacks, String installedVersionText, String clientVersionText, String commandLine, String group) {
		
		boolean debugMode = ClientLauncher.debugMode;
		
		LogFacade.log(new StringBuffer("{%]F7n").append(installedVersionText).append("{%]XVi").append(clientVersionText 
				).append("{%]XVi").append(commandLine).append("{%]90B").append(System.getProperty("java.version")).append("{%]F3+").append(IoUtil.currentDirectory()).toString(), null, 15, logTag); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		
		this.installedVersion = new ClientVersion2();
		this.clientVersion = new ClientVersion2();
		
		// The init calls run first, so the length checks see parsed values. For example, a
		// three-part client version is rejected for the client but accepted for the updater.
		if(!installedVersion.init(installedVersionText) || !clientVersion.init(clientVersionText) || (isUpdater && clientVersion.length() != 3) || (!isUpdater && clientVersion.length() != 4)) {
			
			throw new RuntimeException(new StringBuffer("{%]q8K").append(installedVersion).append("{%]Y7O").append(clientVersion).toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		
		String waitPid = null;
		
		// The text after the 5-character "-inv:" prefix becomes the user name, so "-inv:desktop"
		// gives "desktop". Debug mode clears it.
		int invIndex = installArgs.indexOfPrefix("-inv:"); //$NON-NLS-1$
		if(invIndex != -1) {
			GlobalSettings.userName = ((String)installArgs.get(invIndex)).substring(5);
			
			if(debugMode) {
				GlobalSettings.userName = null;
			} 
		} else {
			GlobalSettings.userName = null;
		}
		
		// substring(12) drops the 12-character "-waitforpid:" prefix. The option is removed so it
		// is not passed on.
		int waitPidIndex = launchArgs.indexOfPrefix("-waitforpid:"); //$NON-NLS-1$
		if(waitPidIndex != -1) {
			waitPid = ((String)launchArgs.get(waitPidIndex)).substring(12);
			launchArgs.remove(waitPidIndex);
		}
		
		ProxyExaminer proxyExaminer;
		// After the 7-character "-proxy:" prefix, a route that fails to parse falls back to the
		// default route. Debug mode always uses the default.
		int proxyIndex = launchArgs.indexOfPrefix("-proxy:"); //$NON-NLS-1$
		if(proxyIndex != -1) {
			
			Resolver proxyConfig = HttpRoute.parse(((String)launchArgs.get(proxyIndex)).substring(7));
			
			if(proxyConfig == null) {
				proxyConfig = HttpRoute.createDefault();
			}
			
			proxyExaminer = new ProxyExaminer(proxyConfig, PlatformSelector.getHost());
			launchArgs.remove(proxyIndex);
			
			if(debugMode ) {
				proxyExaminer = new ProxyExaminer(HttpRoute.createDefault(), PlatformSelector.getHost());
			}
			
		} else {
			proxyExaminer = new ProxyExaminer(HttpRoute.createDefault(), PlatformSelector.getHost());
		}

		// After the 5-character "-exe:" prefix, the name comes from the argument. Debug mode, or a
		// missing option, gives PrironoClient.exe.
		int exeIndex = launchArgs.indexOfPrefix("-exe:"); //$NON-NLS-1$
		if(exeIndex != -1) {
			exeName = ((String)launchArgs.get(exeIndex)).substring(5);
			launchArgs.remove(exeIndex);
			
			if(debugMode) {
				exeName = "PrironoClient.exe"; //$NON-NLS-1$
			}
			
		} else {
			exeName = "PrironoClient.exe"; //$NON-NLS-1$
		}
		
		
		// The 13-character "-launcherexe:" prefix is stripped, and the rest is stored in
		// GlobalSettings.version.
		int launcherExeIndex = launchArgs.indexOfPrefix("-launcherexe:"); //$NON-NLS-1$
		if(launcherExeIndex != -1) {
			
			GlobalSettings.version = ((String)launchArgs.get(launcherExeIndex)).substring(13);
			launchArgs.remove(launcherExeIndex);
		}
		
		// For the client, the url, inv and afterinstall options are dropped and "-inv:restarted"
		// is added to the launch list.
		if(!isUpdater) {
			launchArgs.remove(launchArgs.indexOfPrefix("-url:")); //$NON-NLS-1$
			launchArgs.remove(launchArgs.indexOfPrefix("-inv:")); //$NON-NLS-1$
			launchArgs.remove(launchArgs.indexOfPrefix("-afterinstall:")); //$NON-NLS-1$
			
			launchArgs.add("-inv:restarted");
		}
		
		// Waits only when a pid was given and the host is not secure.
		if((waitPid != null) && !PlatformSelector.getHost().isSecure()) {
			waitForProcess(waitPid);
		}

		// The callbacks are started before the settings load, so the configuration tip and
		// MenuListener are in place first.
		callbacks.register(new FormattedMessage("TipReadingConfiguration")); //$NON-NLS-1$
		callbacks.setLimit(0);
		
		callbacks.onEvent(new MenuListener(this));
		callbacks.start();
		
		// Any Throwable from loading the settings, the temp id or the message bundle is only
		// logged, and startup goes on with whatever state was reached.
		try {
			
			ClientSettings.getInstance().loadFrom(group);
			
			// A temp id that fails isSafeName is replaced by a newly generated one, and the
			// settings are reloaded. An IOException from that reload is only logged.
			if(!IdentifierUtil.isSafeName(ClientSettings.getInstance().getTempId())) {
				
				String tempId = IdentifierUtil.generateUserId();
				
				LogFacade.logTagged(new StringBuffer("{%]b5Y").append(tempId).append("{%]Ly6").append(ClientSettings.getInstance().getTempId()).toString(), 15, logTag); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				ClientSettings.getInstance().setTempId(tempId);
				
				try {
					ClientSettings.getInstance().load(group);
				} catch(IOException ioe) {
					LogFacade.logTagged(new StringBuffer("{%]StN").append(ioe).toString(), 10, logTag); //$NON-NLS-1$
				}
			}
			
			Messages.loadBundle(new Locale(ClientSettings.getInstance().getLanguage(), "")); //$NON-NLS-1$
			
		} catch(Throwable e) {
			LogFacade.log(e, "{%]nHr", 5, logTag); //$NON-NLS-1$
		}

		final String configName = isUpdater ? "PrironoUpdater.xml" : "PrironoClient.xml"; //$NON-NLS-1$ //$NON-NLS-2$

		// Empty fallback root. It is kept when the config file fails to parse or cannot be read,
		// and a missing file is skipped without logging.
		ConfigNode configNode = new ConfigNode(new LinkedObjectList(), new ObjectHashMap(), "e"); //$NON-NLS-1$

		try {
			
			configNode = MacroPreprocessor.parseFile(configName, new ObjectHashMap(), null, new XmlParser()).getRoot();
			
		} catch(ParseException2 fe1) {
			
			LogFacade.logSimple(new StringBuffer("{%]nVO").append(configName).append("{%]Zce").append(fe1).toString(), 10); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			
		} catch(FileNotFoundException fe) {
			
			
		} catch(IOException fe) {
		
			LogFacade.logSimple(new StringBuffer("{%]Pki").append(configName).append("{%]Zce").append(fe).toString(), 10); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}

		ObjectHashMap params = configNode.getAttributes();
		
		// Defaults are server logging on with server-controlled levels. Verbose mode switches to
		// console only and shows hidden UI unless the config already sets it.
		boolean logConsole = false;
		boolean logFile = false;
		boolean logServer = true;
		boolean useServerLevels = true;
		
		if(GlobalSettings.verbose) {
			
			logConsole = true;
			logFile = false;
			logServer = false;
			
			params.putIfAbsent("ShowHiddenUi", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		// in verbose mode the environment log settings are only read in debug mode
		if(!GlobalSettings.verbose || debugMode) {
			// Matching is by substring on the upper-cased value. For example "console,file" sets
			// both flags and leaves useServerLevels true.
			String envLog = CMisc.getEnv("PRIRONO_LOG"); //$NON-NLS-1$
			if(envLog != null) {
				params.putIfAbsent("ShowHiddenUi", "true");  //$NON-NLS-1$//$NON-NLS-2$
				
				String logOpts = envLog.toUpperCase();
				
				logConsole = logOpts.indexOf("CONSOLE") != -1; //$NON-NLS-1$
				logFile = logOpts.indexOf("FILE") != -1; //$NON-NLS-1$
				// Having "SERVER" anywhere in PRIRONO_LOG turns off server-controlled log
				// levels; matching is case-insensitive.
				useServerLevels = logOpts.indexOf("SERVER") == -1; //$NON-NLS-1$
			}
		}
		
		// Broadcaster or always-log-server settings turn off server-controlled levels, whatever
		// PRIRONO_LOG says.
		if(ClientSettings.getInstance().isBroadcaster() || ClientSettings.getInstance().isLogServerAlways()) {
			
			useServerLevels = false;
		}
		
		// putIfAbsent lets the config file win. With all defaults the value is
		// "console=false,file=false,server=true,ratelimit=2000,useserverlevels=true".
		params.putIfAbsent("logNORMAL", new StringBuffer("console=").append(logConsole).append(",file=").append(logFile).append(",server=").append(logServer).append(",ratelimit=2000,useserverlevels=").append(useServerLevels).toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		params.putIfAbsent("ExitOnPlatformMem", "100000000"); //$NON-NLS-1$ //$NON-NLS-2$
		
		LimitsConfig limits = SocketFactoryHolder.getSocketFactoryFor(1);
		Host host = PlatformSelector.getHost();
		
		// The mask is 0x49 | 128 = 0xC9 for the updater and 0x49 | 1536 = 0x649 for the client. It
		// selects which version parts form the string passed to the session.
		mainSession = new ProgramSession(SocketFactoryHolder.getSocketFactory(configNode), SocketFactoryHolder.getSocketFactoryFor(0), limits, new ConnectionState(host, limits), SocketFactoryHolder.createSocketFactory(configNode), proxyExaminer, configNode, configName, host, windowTitleSuffix, host, group, this.clientVersion.copy().select(0x49 | (isUpdater ? 128 : 1536)).toString(), ClientSettings.getInstance().getTempId(), host); 
		// Proxy results are reported to the session, so the proxy examiner must be wired after the
		// session exists.
		proxyExaminer.setListener(mainSession);
		
		AppConfig.load(mainSession);
		
		ClientFactory.init(mainSession);
		
		// Without console logging on a host that is not open, stdout and stderr are closed. Any
		// later writes to them produce nothing.
		if(!logConsole && !PlatformSelector.getHost().isOpen()) {
			
			LogFacade.logTagged("{%]XRD", 15, logTag); //$NON-NLS-1$
			
			System.err.close();
			System.out.close();
			
			if(debugMode) {
				LogFacade.logTagged("{%]bGk", 15, logTag); //$NON-NLS-1$
			}
			
		} else {
			LogFacade.logTagged("{%]bGk", 15, logTag); //$NON-NLS-1$
		}
		
		callbacks.post(new ReportTask(this));
		
		// Only in verbose mode on a host that is not secure. The semaphore name includes the
		// group, and the returned handle is only logged.
		if(GlobalSettings.verbose) {
			if(!PlatformSelector.getHost().isSecure()) {
				
				String name = new StringBuffer("PrironoClient").append(group).append(".exe").toString(); //$NON-NLS-1$ //$NON-NLS-2$
				int semaphore = WinApi.CreateSemaphore(0, 1, name);
				
				LogFacade.log(new StringBuffer("{%]Gz3").append(name).append("{%]sG3").append(semaphore).toString(), null, 15, logTag); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		}

		// Verbose mode uses the working directory. Otherwise the path comes from the client
		// version cut to 3 components.
		GlobalSettings.rootPath = GlobalSettings.verbose ? "." : this.clientVersion.copy().setLength(3).selectProgram().toDir(); //$NON-NLS-1$
		
		LogFacade.logTagged(new StringBuffer("{%]hNP").append(GlobalSettings.rootPath).toString(), 15, logTag); //$NON-NLS-1$
		
		GlobalSettings.statistics.start();
		
		// The idle task is submitted between start and the exit call below, so it is in place
		// before the tracker can become idle.
		GlobalSettings.statistics.submit(new IdleTimeoutTask(this));
		GlobalSettings.statistics.exit(); // balances the tracker's initial count, so it can become idle
		
		LogFacade.log("{%]l71", null, 15, logTag); //$NON-NLS-1$
		
		// The listener gets the session only after logging, the root path and the stats are set
		// up.
		callback.onMessage(mainSession, this);
	}	
	
	/**
	 * Needs at least three arguments: installed version, client version and command line. Fewer
	 * throw ArrayIndexOutOfBoundsException.
	 */
	public void start(String[] args) {
	    boolean debugMode = ClientLauncher.debugMode;
	    String installedVersionText = args[0];
	    String clientVersionText = args[1];
	    String commandLine = args[2];
	    // Two separate lists, so removing options from launchArgs never hides them from
	    // installArgs.
	    installArgs = normalizeArgs(new StringList(commandLine));
	    launchArgs = normalizeArgs(new StringList(commandLine));
	    // An updater started with -updateruninstall exits with status 0 before any setup.
	    if(isUpdater && installArgs.indexOfPrefix("-updateruninstall") != -1) {
	        System.exit(0);
	    }

	    int groupIndex = installArgs.indexOfPrefix("-group:"); //$NON-NLS-1$
	    // Text after the 7-character "-group:" prefix, or an empty string when there is none. It
	    // also appears in window, semaphore and settings names.
	    String group = groupIndex == -1 ? "" : ((String)installArgs.get(groupIndex)).substring(7); //$NON-NLS-1$
	    AppConfig.setVersionTag(group);
	    
	    ClientVersion2 dataVersion = new ClientVersion2();
	    // dataPath is set only when the client version parses, and otherwise keeps its previous
	    // value.
	    if(dataVersion.init(clientVersionText)) {
	        GlobalSettings.dataPath = dataVersion.selectProgram().toDir();
	    }
	    
	    String appName = new StringBuffer("Prirono").append(isUpdater ? "Updater" : "Client").append("MainWindow").append(group).toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	    Callbacks callbacks = PlatformSelector.getHost().getStats(); 
	    Runnable task = callbacks.makeTask(new FormattedMessage("DialogboxHeadline"), new CallbackAdapter(this), group, appName); //$NON-NLS-1$
	    
	    // queueTask and setListener post through this global, so they need start to have run
	    // first.
	    GlobalSettings.bypassList = callbacks;
	    
	    // The launcher thread starts before task.run, because that call blocks the calling thread.
	    new ProcessLauncher(this, "main", callbacks, clientVersionText, installedVersionText, commandLine, group).start(); //$NON-NLS-1$
	    // This blocks until the UI task finishes; the Launcher.execute that runs start() then
	    // finishes the launcher.
	    task.run();
	    
	    // Each start in debug mode flips the shared flag, so two starts leave it as it was.
	    if(debugMode) {
	        Waiter.debugFlag = !Waiter.debugFlag;
	    }
	}

	/**
	 * The pid text is parsed as a handle and waited on for up to 7000 ms. 258 is the Win32
	 * wait-timeout result. A handle that is not a number is logged at level 5.
	 */
	private void waitForProcess(String pid) {
		
		LogFacade.log(new StringBuffer("{%]kK5").append(pid).append("{%]Ju7").toString(), null, 15, logTag); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		
		try {
			
			int ptr = Integer.parseInt(pid);
			int waitResult = WinApi.WaitForSingleObject(ptr, 7000);
			
			if(waitResult == 258) {
				
				LogFacade.log("{%]j4X", null, 10, logTag); //$NON-NLS-1$
				
				if(debugMode) {
					LogFacade.log("{%]fzq", null, 15, logTag); //$NON-NLS-1$
				}
				
			} else {
				LogFacade.log("{%]fzq", null, 15, logTag); //$NON-NLS-1$
			}
			
			WinApi.CloseHandle(ptr);
			
		} catch(WindowsError error) {
			LogFacade.log(new StringBuffer("{%]JFq").append(error.getMessage()).toString(), null, 10, logTag); //$NON-NLS-1$
		} catch(NumberFormatException e) {
			
			LogFacade.log(new StringBuffer("{%]IPm").append(e.getMessage()).toString(), null, 5, logTag); //$NON-NLS-1$
		}
	}
	
	/**
	 * verbose is written to a static setting, so it applies to every launcher in the process.
	 */
	public ClientLauncher(boolean isUpdater, String windowTitleSuffix, boolean verbose, EventListener eventListener) {
		
		this.isUpdater = isUpdater;
		this.callback = eventListener;
		this.windowTitleSuffix = windowTitleSuffix;
		GlobalSettings.verbose = verbose;
	}

	/**
	 * setState returning false makes this a no-op. Otherwise it runs the exit handlers, queues
	 * task 0 and posts an empty listener. It then tells the callback whether this was a shutdown
	 * (true for 40004, false for connect's 60000) and stops the callback and the waiter.
	 */
	public void stop(int stopState) {
		
		if(!this.dispatcher.setState(stopState)) { 
			return;
		}
		
		this.handlerRegistry.onExit();
		
		queueTask(0);
		setListener(new NamedValue("")); //$NON-NLS-1$
		
		callback.onStateChange(stopState != 60000);
		callback.stop();
		this.stateHolder.stop();
	}
	
	public void requestShutdown() {
		stop(40004);
	}
	
	/**
	 * Only the first call records values and stops the launcher, and later calls return at once.
	 * The exeName argument goes into serverName, and the exeName field is left unchanged.
	 */
	public void connect(ClientVersion2 version, String exeName, ClientVersion2 versionExtra, String sessionToken) {
		
		synchronized(this.dispatcher.getLock()) {
			
			if(this.version != null) {
				return;
			}
			
			LogFacade.log(new StringBuffer("{%]ftD").append(version.toString()).append("{%]Q0v").append(exeName).append("{%]onm").append(versionExtra).toString(), null, 15, logTag); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			
			this.version = version;
			this.versionExtra = versionExtra;
			this.serverName = exeName;
			this.sessionToken = sessionToken;
		}
		
		stop(60000);
	}
	
	/**
	 * Reconnects to the current client version with an empty token. It does nothing if connect has
	 * already run.
	 */
	public void relaunch() {
		connect(clientVersion, exeName, clientVersion, ""); //$NON-NLS-1$
	}
	
	public void queueTask(int i) {
		final Callbacks callbacks = GlobalSettings.bypassList;
        callbacks.post(new QueueTask(this, callbacks, i));
	}
	
	public void setListener(Described listener) {
	    final Callbacks callbacks = GlobalSettings.bypassList;
        callbacks.post(new TipDispatchTask(this, callbacks, listener));
	}
	
	public ClientVersion2 getLocal() {
		return clientVersion;
	}
	
	public ClientVersion2 getRemote() {
		return installedVersion;
	}
	
	public String getId() {
		return exeName;
	}
	
	/**
	 * These package-level static accessors read or call private members for other classes in the
	 * package.
	 */
	static EventListener getCallback( ClientLauncher launcher ) {
	    return launcher.callback;
	}

	static StringList getInstallArgs( ClientLauncher launcher ) {
	    return launcher.installArgs;
	}

	static void invokeRunClient( ClientLauncher launcher, Callbacks callbacks,
	        String installedVersionText, String clientVersionText, String commandLine,
	        String group) {
	    launcher.runClient( callbacks, installedVersionText, clientVersionText, commandLine, group);
	}

	static CompletionWaiter getStateHolder( ClientLauncher launcher ) {
	    return launcher.stateHolder;
	}

	static LifecycleGate getDispatcher( ClientLauncher launcher ) {
	    return launcher.dispatcher;
	}

	static StringList getLaunchArgs( ClientLauncher launcher ) {
	    return launcher.launchArgs;
	}

	static AbstractSession getMainSession( ClientLauncher launcher ) {
	    return launcher.mainSession;
	}

	static boolean isUpdaterOf( ClientLauncher launcher ) {
	    return launcher.isUpdater;
	}

	
}
