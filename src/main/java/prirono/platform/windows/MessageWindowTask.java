package prirono.platform.windows;

import prirono.Assert;
import prirono.Launcher;
import prirono.ToggleLatch;
import prirono.Waiter;
import prirono.win32_src.clientui.WinApi;

class MessageWindowTask extends Launcher
{
	ToggleLatch readyListener;
	final MainWindow owner;

	public MessageWindowTask(MainWindow owner, ToggleLatch readyListener)
	{
        super("gui");
		this.owner = owner;
	    this.readyListener = readyListener;
	}

	public void run()
	{
		try
		{
			runMessageLoop();
		}
		finally
		{
			// This runs even when the loop throws, so waiters on the state always see started
			// become 2.
			synchronized (owner.getState().getLock())
			{
				owner.setStarted(2);
			}
			owner.getState().signalAll();
		}
	}

    public void runMessageLoop()
    {
        int trayIconCount = TrayIcon.instances;

        owner.setCommandIds(new int[2]);        
        owner.getCommandIds()[1] = WinApi.LoadIcon(10000);
        owner.getCommandIds()[0] = WinApi.LoadIcon(10100);

        owner.setRestoreMessage(WinApi.RegisterWindowMessage("TaskbarCreated"));
                
        owner.setShutdownMessage(WinApi.RegisterWindowMessage("SampleAgent" + owner.getAppName() + ".exe"));

        WinApi.RegisterClass(0, 0, 0, owner.getAppPath());
        
        String simpleClassName = "Simple" + owner.getAppPath();

        owner.setTooltip(simpleClassName);
        WinApi.RegisterClass(0, owner.getCommandIds()[1], 0, owner.getTooltip());
        WinApi.CreateWindowEx(owner, 0, owner.getAppPath(), "", 0, 0, 0, 0, 0, 0, 0, true); 
        // The trigger fires only after the window exists, and before eventLoop blocks this thread
        // until the loop ends.
        readyListener.trigger();
        WinApi.eventLoop(owner.hwnd);
        // The event loop has returned; the owner is expected to be shutting down.
        Assert.logCheck(owner.getState().isShuttingDown());
        WinApi.destroyWindowQuietly(owner.hwnd);
        // trayIconCount is read before the loop starts.
        if (trayIconCount != 0)
            Waiter.debugFlag = !Waiter.debugFlag;
    }

}
