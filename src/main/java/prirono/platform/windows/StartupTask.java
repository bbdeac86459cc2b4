package prirono.platform.windows;

import prirono.Launcher;

final class StartupTask extends Launcher
{
	StartupTask(MainWindow winOne, String name)
	{
		super(name);
		this.winOne = winOne;
	}

	/**
	 * A started value of 0 means there is nothing to quit. The check holds the state lock, but the
	 * quit message is posted outside it.
	 */
	public void run()
	{
		synchronized (MainWindow.getState(this.winOne).getLock())
		{
			if (MainWindow.getStarted(this.winOne) == 0)
				return;
		}
		this.winOne.runOnWindowThread(new QuitMessageTask(this));
	}

	final MainWindow winOne;
}
