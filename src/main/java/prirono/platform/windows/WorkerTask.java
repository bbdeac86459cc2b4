package prirono.platform.windows;

/**
 * Runs the worker's work() on whichever thread executes it.
 */
final class WorkerTask implements Runnable {
   final TrayIcon worker;
   WorkerTask(TrayIcon worker_) {
      worker = worker_;
   }
   public void run() {
      worker.resetIcon();
   }
}
