package prirono.platform.windows;

import prirono.Callback;

/**
 * Adapts a Runnable to Callback; execute() always returns 0.
 */
final class RunnableCallback implements Callback {
   final Context owner;
   private final Runnable task;
   RunnableCallback(Context owner_, Runnable task_){
      owner = owner_;
      task = task_;
   }
   public int execute() {
      task.run();
      return 0;
   }
}
