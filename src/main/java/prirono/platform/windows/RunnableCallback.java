package prirono.platform.windows;

import prirono.Countable;

/**
 * Adapts a Runnable to Countable; count() always returns 0.
 */
final class RunnableCallback implements Countable {
   final MainWindow owner;
   private final Runnable task;
   RunnableCallback(MainWindow owner_, Runnable task_){
      owner = owner_;
      task = task_;
   }
   public int count() {
      task.run();
      return 0;
   }
}
