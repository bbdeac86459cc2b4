package prirono.platform.windows;

/**
 * Runs the worker's work() on whichever thread executes it.
 */
final class WorkerTask implements Runnable {
   final ThreadWorker worker;
   WorkerTask(ThreadWorker worker_) {
      worker = worker_;
   }
   public void run() {
      worker.work();
   }
}
