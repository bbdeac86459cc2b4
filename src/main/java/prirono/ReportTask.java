/*
 * Runnable that, when run, hands the launcher's install arguments to the launcher's callback
 * through ClientLauncher's static accessors.
 */
package prirono;

final class ReportTask implements Runnable {
   final ClientLauncher launcher;

   ReportTask(ClientLauncher clientlauncher) {
		super();
		this.launcher = clientlauncher;
	}

   public void run() {
      ClientLauncher.getCallback(this.launcher).onEvent(ClientLauncher.getInstallArgs(this.launcher));
   }
}
