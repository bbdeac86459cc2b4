/*
 * A Runnable whose run does nothing and which only holds its ClientSession.
 */
package prirono.platform.windows;

final class EmptyTask implements Runnable {
   final ClientSession owner;
   EmptyTask(ClientSession owner_) {
      owner = owner_;
   }
   public void run() {}
}
