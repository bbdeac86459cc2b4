package prirono;

/**
 * Task which flushes the log and then exits the process.
 */
final class ExitTask extends Launcher {
  /** The object which is driving this task */
  final ShutdownHandler owner;

  /**
   * Construct task from control object and a shutdown thread name.
   */
  ExitTask(ShutdownHandler owner, String name) {
    super(name);
    this.owner = owner;
  }

  /**
   * The log is flushed first because System.exit does not return, so anything still buffered would
   * be lost.
   */
  public void run() {
    LogFacade.flush();
    System.exit(0);
  }
}
