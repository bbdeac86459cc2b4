/*
 * Runnable that turns on the session's tray icon, which requires a menu provider to be set first.
 */
package prirono.platform.windows;

final class EnableTrayRunnable implements Runnable {
  public void run() {
    ClientSession.getTrayIcon(session).setEnabled(true);
  }

  final ClientSession session;

  EnableTrayRunnable(final ClientSession session) {
    super();
    this.session = session;
  }
}
