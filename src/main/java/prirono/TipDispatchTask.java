/*
 * Runnable that registers a message with callbacks: while the launcher's dispatcher is terminal it
 * registers a finishing-updater or closing-down tip, chosen by whether the launcher is an updater,
 * and passes on the given message only when ClientLauncher.debugMode is set.
 */
package prirono;

final class TipDispatchTask implements Runnable {

  final ClientLauncher launcher;
  private final Callbacks callbacks;
  private final Described described;

  TipDispatchTask(ClientLauncher clientLauncher,Callbacks ICallbacks,Described aDescribed) {
    this.launcher = clientLauncher;
    this.callbacks = ICallbacks;
    this.described = aDescribed;
  }

  public void run() {
    if (ClientLauncher.getDispatcher(this.launcher).isTerminal()) {
      this.callbacks.register(ClientLauncher.isUpdaterOf(this.launcher) ? new FormattedMessage("TipFinishingUpdater") : new FormattedMessage("TipClosingDown"));
      if (!ClientLauncher.debugMode) { return; } }
    this.callbacks.register(this.described);
  }

}
