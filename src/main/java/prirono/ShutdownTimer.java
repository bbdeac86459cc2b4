package prirono;

final class ShutdownTimer extends Launcher {
  final ExitHandler owner;

  ShutdownTimer(ExitHandler owner, String name, int timeout)
  {
    super(name, timeout);
    this.owner = owner;
  }

  public void run() {
    // wait, and give up unless the owner's state is 1
    synchronized (ExitHandler.lockOf(owner)) {
      ExitHandler.lockOf(owner).awaitFor(40000L);
      if (ExitHandler.stateOf(owner) != 1)
        return;
    }
    // tell the user what was happening
    System.err.println("{%]pld40000{%]Z2e");
    // Exits only when the configuration permits it; otherwise only the message is printed.
    if (AppConfig.isForceExit())
      System.exit(0); // we've waited long enough
  }
}
