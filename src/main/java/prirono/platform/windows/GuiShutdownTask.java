package prirono.platform.windows;

import prirono.Launcher;

/**
 * A Launcher thread named name that asks the window thread to quit, but only if the window has
 * started.
 */
final class GuiShutdownTask extends Launcher
{
	GuiShutdownTask(MainWindow window, String name)
	{
		super(name);
		this.window = window;
	}

	/**
	 * A started value of 0 means there is nothing to quit. The check holds the state lock, but the
	 * quit message is posted outside it.
	 */
	public void run()
	{
		synchronized (MainWindow.getState(this.window).getLock())
		{
			if (MainWindow.getStarted(this.window) == 0)
				return;
		}
		this.window.runOnWindowThread(new QuitMessageTask(this));
	}

	final MainWindow window;
}
