package prirono;

final class QueueTask implements Runnable {

  final ClientLauncher launcher;
  private final Callbacks callbacks;
  /**
   * value is fixed at construction, so each task applies exactly one limit.
   */
  private final int value;

  QueueTask(ClientLauncher clientLauncher,Callbacks ICallbacks,int value) {
    this.launcher = clientLauncher;
    this.callbacks = ICallbacks;
    this.value = value;
  }

  /**
   * Passes the value on to the callbacks; stop() posts 0 while the dispatcher is already closing,
   * so unlike TipDispatchTask there is no closing check.
   */
  public void run() {
    this.callbacks.setLimit(this.value);
  }

}
