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
			// This runs even when the loop throws, so started always becomes 2 and the hold taken in
			// MainWindow.start is given back; the window's listeners (the session) then run.
			synchronized (MainWindow.getState(owner).getLock())
			{
				MainWindow.setStarted(owner, 2);
			}
			MainWindow.getState(owner).release();
		}
	}

    public void runMessageLoop()
    {
        int trayIconCount = TrayIcon.instances;

        MainWindow.setIconHandles(owner, new int[2]);        
        MainWindow.getIconHandles(owner)[1] = WinApi.LoadIcon(10000);
        MainWindow.getIconHandles(owner)[0] = WinApi.LoadIcon(10100);

        MainWindow.setRestoreMessage(owner, WinApi.RegisterWindowMessage("TaskbarCreated"));
                
        MainWindow.setShutdownMessage(owner, WinApi.RegisterWindowMessage("SampleAgent" + MainWindow.getGroup(owner) + ".exe"));

        WinApi.RegisterClass(0, 0, 0, MainWindow.getWindowClassName(owner));
        
        String simpleClassName = "Simple" + MainWindow.getWindowClassName(owner);

        MainWindow.setChildClassName(owner, simpleClassName);
        WinApi.RegisterClass(0, MainWindow.getIconHandles(owner)[1], 0, owner.getChildClassName());
        WinApi.CreateWindowEx(owner, 0, MainWindow.getWindowClassName(owner), "", 0, 0, 0, 0, 0, 0, 0, true); 
        // The trigger fires only after the window exists, and before eventLoop blocks this thread
        // until the loop ends.
        readyListener.trigger();
        WinApi.eventLoop(owner.hwnd);
        // The event loop has returned; the owner is expected to be shutting down.
        Assert.logCheck(MainWindow.getState(owner).isTerminal());
        WinApi.destroyWindowQuietly(owner.hwnd);
        // trayIconCount is read before the loop starts.
        if (trayIconCount != 0)
            Waiter.debugFlag = !Waiter.debugFlag;
    }

}
