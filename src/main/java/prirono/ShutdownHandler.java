package prirono;

/**
 * Logs uncaught exceptions and exits the JVM.
 */
public class ShutdownHandler {

	private static SwitchState shutdownState = new SwitchState(false);

	/**
	 * This method is called, if an exception (or error) is thrown AND NOT CAUGHT.
	 */
	public void handleUncaught(Launcher launcher, Throwable throwable) {
		try {

			LogFacade.log(throwable, "{%]ZZB", 5, "{%]Z4h");
			// Only the first uncaught error schedules the shutdown log; later ones return after
			// logging.
			boolean alreadySet = shutdownState.setEnabled(true);
			if (alreadySet) return;
			ExitTask exitTask = new ExitTask(this, "shutdownlog");
			exitTask.start();
		} catch (Throwable e) {
			// If the exit task itself fails, the JVM exits at once.
			System.exit(0);
		}
		// Gives the exit task up to 30 seconds before the process is ended.
		Launcher.sleepMillis(30000);
		System.exit(0);

	}

}
